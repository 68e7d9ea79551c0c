/*
 * Base for data-loading callbacks: subclasses must implement initData() and initFailed, and the
 * other hooks do nothing unless overridden.
 */
package com.ixmevo.managecenter.net;

public abstract class BaseDataCallBack {
    public abstract void initData();

    public void initData(String json){}

    public abstract void initFailed(Object msg);

    public void showData(String json){}

    public void customStatus(String code){
    }

    public void callback(){};

    public void select(){};

}
