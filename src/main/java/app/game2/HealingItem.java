/*
 * Defines the healing item kinds, each with a short code and a price, and lets a JSON object
 * overwrite one kind's price and uses. The enum constants carry mutable fields, so fromJson
 * changes that constant for all code in the process that uses it.
 */
package app.game2;

import app.deviceinfo.CrashReporter;

import org.json.JSONArray;
import org.json.JSONObject;

public enum HealingItem {
    BANDAGE("a", 10),
    PILL("b", 3),
    DROP("c", 2),
    SYRUP("d", 5),
    BLOOD("e", 20),
    INJECTION("f", 15);

    public final String code;
    public int price;
    public int maxUses;
    public int sellValue;
    public int uses;
    public int cooldown;
    public int stock;

    HealingItem(String code, int price) {
        this.code = code;
        this.price = price;
        maxUses = price;
        // At construction sellValue is 20 times the price, so BANDAGE at price 10 starts with
        // sellValue 200 and maxUses 10.
        sellValue = price * 20;
        uses = 2;
        cooldown = 12;
    }

    public final boolean isAvailable() {
        return stock > 0;
    }

    /**
     * Only the first constant, in declaration order, whose key is present and not null is updated
     * and returned; other keys in the same JSON are ignored. Keys are the short codes when
     * useCodes is true, otherwise the constant names. The value must be an array holding price
     * then uses; maxUses is left unchanged. For example [8, 3] gives price 8, uses 3, sellValue
     * 160 and cooldown 18.
     */
    public static HealingItem fromJson(String name, boolean useCodes) {
        try {
            JSONObject jsonObject = new JSONObject(name);
            for (HealingItem bufferItem : values()) {
                String resolvedKey = useCodes ? bufferItem.code : bufferItem.name();
                if (!jsonObject.isNull(resolvedKey)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(useCodes ? bufferItem.code : bufferItem.name());
                    bufferItem.price = jsonArray.getInt(0);
                    bufferItem.uses = jsonArray.getInt(1);
                    bufferItem.sellValue = bufferItem.price * 20;
                    bufferItem.cooldown = bufferItem.uses * 6;
                    return bufferItem;
                }
            }
            return null;

        } catch (Exception e) {
            // Bad JSON or a malformed array is logged and yields null; if getInt(1) throws, price
            // has already been overwritten.
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }
}
