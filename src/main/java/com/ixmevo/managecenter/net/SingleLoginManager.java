/*
 * Holds one ISingleLogin listener in a process-wide instance; NetworkManager calls loginCallBack
 * on an HTTP 401, which forwards to the listener when one is set.
 */
package com.ixmevo.managecenter.net;

public class SingleLoginManager {
    private static SingleLoginManager instance;
    private ISingleLogin iSingleLogin;

    private SingleLoginManager() {
    }

    public static synchronized SingleLoginManager getInstance() {
        if (instance == null) {
            instance = new SingleLoginManager();
        }
        return instance;
    }
    /**
     * A later call replaces the earlier listener, and passing null turns notification off.
     */
    public void setSingleLoginCallBack(ISingleLogin i){
        this.iSingleLogin = i;
    }

   public void loginCallBack(){
        if (this.iSingleLogin!=null){
            this.iSingleLogin.singleLoginBack();
        }
   }
}
