/*
 * Holds one action card entry (type, name, label and a public weight) and maps its name to a fixed
 * integer sort key. The key is worked out on each call through a string switch and logged together
 * with name and type. Names that are not listed fall through to 0, and two entries with the same
 * name always get the same key.
 */
package unnamed;

import com.appvestor.logging.sdk.ALog;

public class CardListAction {

    public String type;
    public String name;
    public String label;
    public double weight = 0.0;

    public CardListAction(String type, String name, String label) {

        this.type = type;
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Keys lie between 300 and 750 and are mostly spaced 10 apart, so an entry can slot between
     * two others. For example "maps" gives 320 and "corona" gives 321, which places corona right
     * after maps and before "email" at 340. Any unlisted name, including one whose case differs
     * from a listed name, returns 0, which is lower than every listed key.
     */
    public int getSortKey() {
        ALog.INSTANCE.d("CardListAction", "name = " + name + ",      type = " + type);
        // Switching on a String throws NullPointerException when name is null, and the constructor
        // accepts a null name.
        switch (name) {
            case "ads":
                return 360;

            case "calllog":
                return 480;

            case "car_callback":
                return 600;

            case "contactinfo":
                return 420;

            case "car_addcontact":
                return 620;

            case "car_block":
                return 650;

            case "search":
                return 690;

            case "livenews":
                return 730;

            case "searchgoogle":
                return 460;

            case "maps":
                return 320;

            case "nativeaction":
                return 400;

            case "nativead":
                return 500;

            case "email":
                return 340;

            case "news":
                return 490;

            case "favourite":
                return 670;

            case "abentry":
                return 350;

            case "car_fastreply":
                return 610;

            case "car_sendsms":
                return 630;

            case "helpus":
                return 390;

            case "feature":
                return 720;

            case "facts":
                return 510;

            case "quotes":
                return 520;

            case "corona":
                return 321;

            case "weather":
                return 310;

            case "bannerfree":
                return 380;

            case "warn":
                return 370;

            case "no_answer":
                return 680;

            case "car_settings":
                return 640;

            case "gamezop":
                return 750;

            case "carousel":
                return 410;

            case "reminder":
                return 440;

            case "callinfo":
                return 300;

            case "car_native":
                return 660;

            case "greetings":
                return 430;

            case "rate":
                return 450;

            default:
                return 0;
        }


    }
}
