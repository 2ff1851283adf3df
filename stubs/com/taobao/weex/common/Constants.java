/* Stand-in for Apache Weex (not served by any registry): the attribute and event names the components read. */
package com.taobao.weex.common;

public class Constants {
    public interface Name {
        String TEXT = "text";
        String NUMBER = "number";
        String TEL = "tel";
        String EMAIL = "email";
        String URL = "url";
        String PASSWORD = "password";
        String DATE = "date";
        String TIME = "time";
        String DATETIME = "datetime";
    }

    public interface Event {
        String INPUT = "input";
    }
}
