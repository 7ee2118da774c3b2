package com.torvoto.ivyleague.player;

/**
 * One event of the shared player: a state or info code and the value that goes with it.
 */
public class PlayerStateData {
    public final int state;
    public final Object data;

    public PlayerStateData(int state, Object data) {
        this.state = state;
        this.data = data;
    }
}
