package app.util;

public class TimeCodeUtil {
    // Last four digits of the current time in milliseconds.
    public static int currentTimeSuffix() {
        String randNo = DateUtil.currentDate().getTime() + "";
        randNo = randNo.substring(randNo.length() - 4);
        // Range is 0 to 9999, since leading zeros drop out: digits "0042" parse to 42.
        return Integer.valueOf(randNo);
    }
}
