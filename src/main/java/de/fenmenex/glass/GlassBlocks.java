package de.fenmenex.glass;

import com.hypixel.hytale.protocol.DrawType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;

/**
 * Single source of truth für "ist der Block ein Fenmenex-Glas-Block".
 *
 * DrawType=Model UND Name startet mit "Glass_" oder "Glowing_Glass_".
 * Neue Glas-Blöcke folgen implizit dem Prefix — keine Registry nötig.
 */
final class GlassBlocks {
    private GlassBlocks() {}

    /**
     * True only for model-drawn block types whose id starts with Glass_ or Glowing_Glass_; null
     * type or id gives false.
     */
    static boolean isGlass(BlockType bt) {
        if (bt == null) return false;
        if (bt.getDrawType() != DrawType.Model) return false;
        String id = bt.getId();
        if (id == null) return false;
        return id.startsWith("Glass_") || id.startsWith("Glowing_Glass_");
    }
}
