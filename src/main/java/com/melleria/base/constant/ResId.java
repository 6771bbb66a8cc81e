package com.melleria.base.constant;

/**
 * Names of the SDK's own Android resources, looked up by name through ResUtil.
 */
public final class ResId {

    public static final class string {
        public static final String lt_wait_page_load_msg = "lt_wait_page_load_msg";
    }
}
