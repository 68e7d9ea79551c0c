/*
 * Holds the result of a device control call. ResultBean carries online, a numeric state with a
 * text stateStr, and a nested InfJsonStrBean with its own state, cmd and auth ints. The two state
 * fields sit at different levels and are set separately.
 */
package com.ixmevo.managecenter.activity.equipment.model;

/**
 * 设备控制结果（device/control 的 data）
 */
public class DeviceOperate {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * A boolean that stays false until set, so a missing value looks the same as offline.
         */
        private boolean online;
        private int state;
        /**
         * A text that goes with the state int; nothing here maps one to the other.
         */
        private String stateStr;
        private InfJsonStrBean infJsonStr;

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getStateStr() {
            return stateStr;
        }

        public void setStateStr(String stateStr) {
            this.stateStr = stateStr;
        }

        public InfJsonStrBean getInfJsonStr() {
            return infJsonStr;
        }

        public void setInfJsonStr(InfJsonStrBean infJsonStr) {
            this.infJsonStr = infJsonStr;
        }

        public static class InfJsonStrBean {
            /**
             * This state belongs to the nested bean and is separate from ResultBean.state; all
             * three ints stay 0 until set.
             */
            private int state;
            private int cmd;
            private int auth;

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getCmd() {
                return cmd;
            }

            public void setCmd(int cmd) {
                this.cmd = cmd;
            }

            public int getAuth() {
                return auth;
            }

            public void setAuth(int auth) {
                this.auth = auth;
            }
        }
    }
}
