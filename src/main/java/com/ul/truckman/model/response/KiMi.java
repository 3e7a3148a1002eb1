/*
 * Holds two String values, kami and kamiMoneyxEchange, both set in the constructor; the sample
 * shows 100 and 1, and turning either into a number is left to callers.
 */
package com.ul.truckman.model.response;

public class KiMi {

    /**
     * kami : 100
     * kamiMoneyxEchange : 1
     */

    private String kami;
    private String kamiMoneyxEchange;

    public KiMi(String kami, String kamiMoneyxEchange) {
        this.kami = kami;
        this.kamiMoneyxEchange = kamiMoneyxEchange;
    }

    public String getKami() {
        return kami;
    }

    public void setKami(String kami) {
        this.kami = kami;
    }

    public String getKamiMoneyxEchange() {
        return kamiMoneyxEchange;
    }

    public void setKamiMoneyxEchange(String kamiMoneyxEchange) {
        this.kamiMoneyxEchange = kamiMoneyxEchange;
    }
}
