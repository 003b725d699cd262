/*
 * A session answer that carries a member count beside Data's code.
 */
package com.taldelor.live.chat;

public class GetMemberCountAck extends Data {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
