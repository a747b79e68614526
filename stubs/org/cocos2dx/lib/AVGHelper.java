package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x engine's AVGHelper, the SDK's way back into the engine. No engine runs
 * here, so every reply the SDK sends is kept, oldest first, for a run to read.
 */
public class AVGHelper {

    /**
     * One reply: the engine callback it names, the request it answers and its JSON.
     */
    public static class Reply {
        public final String callBackName;
        public final String requestId;
        public final String params;

        Reply(String callBackName, String requestId, String params) {
            this.callBackName = callBackName;
            this.requestId = requestId;
            this.params = params;
        }
    }

    public static final List<Reply> sReplies = Collections.synchronizedList(new ArrayList<Reply>());

    public static void SDK2CppCommendApi(String callBackName, String requestId, String params) {
        sReplies.add(new Reply(callBackName, requestId, params));
    }
}
