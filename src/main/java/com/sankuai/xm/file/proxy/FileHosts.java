/*
 * Static host-name sets grouped by environment; the class has no methods, so any matching against
 * these sets happens in callers.
 */
package com.sankuai.xm.file.proxy;

import com.sankuai.xm.base.util.CollectionUtils2;
import java.util.HashSet;
import java.util.Set;

public class FileHosts {

    /**
     * Eleven host names, each set is a separate HashSet, so changing one leaves the others
     * untouched.
     */
    public static final Set<String> defaultHosts = new HashSet<String>(CollectionUtils2.asList(new String[]{"file.chat-one.example", "file.corp-one.example",
            "file.vip.chat-one.example", "pan.chat-one.example", "file2.corp-one.example", "api.chat-one.example", "web.corp-one.example", "file-st.chat-one.example", "mbox.im.st.corp-one.example", "api.st.chat-one.example", "api.im.st.corp-one.example"}));

    /**
     * Starts with exactly the same eleven names as defaultHosts.
     */
    public static final Set<String> fallbackHosts = new HashSet<String>(CollectionUtils2.asList(new String[]{"file.chat-one.example", "file.corp-one.example",
            "file.vip.chat-one.example", "pan.chat-one.example", "file2.corp-one.example", "api.chat-one.example", "web.corp-one.example", "file-st.chat-one.example", "mbox.im.st.corp-one.example", "api.st.chat-one.example", "api.im.st.corp-one.example"}));

    /**
     * Test and dev sets each hold one host.
     */
    public static final Set<String> testHosts = new HashSet<String>(CollectionUtils2.asList(new String[]{"api.im.test.corp-one.example"}));

    public static final Set<String> devHosts = new HashSet<String>(CollectionUtils2.asList(new String[]{"api.im.dev.corp-one.example"}));
}
