/*
 * Holds common startup data: an AboutdataBean with one info string, a user_protocal string and a
 * list of schools. Each SchoolsBean carries an id, a name, a local_ip and two host/port pairs, one
 * plain and one prefixed with tcp. Values are stored and returned as set; nothing here validates
 * hosts or ports.
 */
package com.ixmevo.managecenter.activity.user.model;

import java.util.List;

/**
 * 公共初始化数据（学校列表、用户协议、企业信息）
 */
public class Common {
    private AboutdataBean aboutdata;
    private String user_protocal;
    /**
     * Null until set, and may be empty.
     */
    private List<SchoolsBean> schools;

    public AboutdataBean getAboutdata() {
        return aboutdata;
    }

    public void setAboutdata(AboutdataBean aboutdata) {
        this.aboutdata = aboutdata;
    }

    public String getUser_protocal() {
        return user_protocal;
    }

    public void setUser_protocal(String user_protocal) {
        this.user_protocal = user_protocal;
    }

    public List<SchoolsBean> getSchools() {
        return schools;
    }

    public void setSchools(List<SchoolsBean> schools) {
        this.schools = schools;
    }

    public static class AboutdataBean {
        private String componyinfo;

        public String getComponyinfo() {
            return componyinfo;
        }

        public void setComponyinfo(String componyinfo) {
            this.componyinfo = componyinfo;
        }
    }

    public static class SchoolsBean {
        private int id;
        private String name;
        private String local_ip;
        private String net_host;
        /**
         * Ports are int, so a missing port reads as 0 rather than null; check the value before
         * opening a connection.
         */
        private int net_port;
        /**
         * Separate from net_host and net_port; neither pair is derived from the other.
         */
        private String tcp_net_host;
        private int tcp_net_port;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLocal_ip() {
            return local_ip;
        }

        public void setLocal_ip(String local_ip) {
            this.local_ip = local_ip;
        }

        public String getNet_host() {
            return net_host;
        }

        public void setNet_host(String net_host) {
            this.net_host = net_host;
        }

        public int getNet_port() {
            return net_port;
        }

        public void setNet_port(int net_port) {
            this.net_port = net_port;
        }

        public String getTcp_net_host() {
            return tcp_net_host;
        }

        public void setTcp_net_host(String tcp_net_host) {
            this.tcp_net_host = tcp_net_host;
        }

        public int getTcp_net_port() {
            return tcp_net_port;
        }

        public void setTcp_net_port(int tcp_net_port) {
            this.tcp_net_port = tcp_net_port;
        }
    }
}
