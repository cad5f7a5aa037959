package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.protocol.BlockFace;

/** Stand-in for the game server's class: what the client reported for an interaction. */
public class InteractionContext {
    private final ClientState clientState;

    /** The client state may be null when the client sent none. */
    public InteractionContext(ClientState clientState) {
        this.clientState = clientState;
    }

    public ClientState getClientState() {
        return clientState;
    }

    /** The client's view of the interaction: the face of the block it clicked. */
    public static class ClientState {
        public BlockFace blockFace;

        public ClientState(BlockFace blockFace) {
            this.blockFace = blockFace;
        }
    }
}
