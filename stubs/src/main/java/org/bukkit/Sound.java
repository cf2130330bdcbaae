// Stand-in for org.bukkit.Sound (an enum up to 1.21.2).
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO, UI_BUTTON_CLICK, BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BASS
}
