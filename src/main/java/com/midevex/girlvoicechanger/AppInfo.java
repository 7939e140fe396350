/*
 * Plain data holder for one app entry: an image URL, an app URL and an app name. Each is set and
 * read through its own setter and getter, with no checks, and stays null until set.
 */
package com.midevex.girlvoicechanger;

 public class AppInfo {
        private String imgUrl;
        private String appUrl;
        private String appName;

        public String getAppName() {
            return this.appName;
        }

        public String getAppUrl() {
            return this.appUrl;
        }

        public String getImgUrl() {
            return this.imgUrl;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
