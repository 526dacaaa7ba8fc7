// Stand-in for Bukkit's ChatColor: the colours the plugin uses and the colour-code helpers.
package org.bukkit;

public enum ChatColor {
    /**
     * Only three colours exist here, while Bukkit defines every colour and format code.
     */
    YELLOW('e'), WHITE('f'), GRAY('7');

    private final char code;

    ChatColor(char code){
        this.code = code;
    }

    @Override
    public String toString(){
        return "\u00A7"+code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text){
        char[] b = text.toCharArray();
        for(int i = 0; i < b.length-1; i++){
            if(b[i] == altColorChar && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(b[i+1])) > -1){
                b[i] = '\u00A7';
                b[i+1] = Character.toLowerCase(b[i+1]);
            }
        }
        return new String(b);
    }

    public static String stripColor(String text){
        return text.replaceAll("\u00A7[0-9a-fk-or]", "");
    }
}
