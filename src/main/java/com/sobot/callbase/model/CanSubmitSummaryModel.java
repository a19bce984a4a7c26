package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 当前通话能否提交小结：calling 为 true 时，只有 belongAgentUUID 对应的坐席可以提交。
 */
public class CanSubmitSummaryModel implements Serializable {

    private boolean calling;//是否通话中
    private String belongAgentUUID;//通话所属坐席id

    public boolean isCalling() {
        return calling;
    }

    public String getBelongAgentUUID() {
        return belongAgentUUID;
    }
}
