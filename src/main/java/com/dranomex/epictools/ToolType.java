package com.dranomex.epictools;

/** Tool kinds and the material-name suffixes that identify them. */
enum ToolType {

    AXE("AXE"),
    PICKAXE("PICKAXE"),
    /**
     * Older material names call shovels SPADE.
     */
    SHOVEL("SHOVEL", "SPADE"),
    HOE("HOE");

    final String[] suffixes;

    ToolType(String... suffixes) {
        this.suffixes = suffixes;
    }
}
