package com.dranomex.epictools;

/** Material tier of a tool. Values must match the Minecraft material prefix. */
enum Tier {
    /**
     * Each constant name plus a tool suffix is looked up as a Material, so renaming one breaks
     * resolution.
     */
    DIAMOND,
    NETHERITE
}
