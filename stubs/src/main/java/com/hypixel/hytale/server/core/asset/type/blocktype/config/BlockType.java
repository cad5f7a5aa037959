package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.map.BlockTypeAssetMap;
import com.hypixel.hytale.protocol.DrawType;

/** Stand-in for the game server's class: a block type with its id, draw type and gathering. */
public class BlockType {
    private static final BlockTypeAssetMap<String, BlockType> ASSET_MAP =
            new BlockTypeAssetMap<>(BlockType::getId, new BlockType("Empty", DrawType.Empty, false));

    private final String id;
    private final DrawType drawType;
    private final Gathering gathering;

    public BlockType(String id, DrawType drawType, boolean soft) {
        this.id = id;
        this.drawType = drawType;
        this.gathering = new Gathering(soft);
    }

    public static BlockTypeAssetMap<String, BlockType> getAssetMap() {
        return ASSET_MAP;
    }

    public String getId() {
        return id;
    }

    public DrawType getDrawType() {
        return drawType;
    }

    public Gathering getGathering() {
        return gathering;
    }

    /** How the block is gathered; a soft block gives way to blocks that fluids place. */
    public static class Gathering {
        private final boolean soft;

        Gathering(boolean soft) {
            this.soft = soft;
        }

        public boolean isSoft() {
            return soft;
        }
    }
}
