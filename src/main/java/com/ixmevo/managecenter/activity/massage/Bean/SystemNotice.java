/*
 * Wraps one notice with a title and content. The outer object only holds the NoticeBean, which is
 * null until set, so check it before reading the text.
 */
package com.ixmevo.managecenter.activity.massage.Bean;

/**
 * 系统通知（app_system/notice 的 data）
 */
public class SystemNotice {
    private NoticeBean notice;

    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }

    public static class NoticeBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
