package cn.calrinor.app.utils;

/**
 * Names the bank of a card number from its leading digits (issuer identification number).
 */
public class BankInfoUtils {

    /** Leading six digits and "bank.card type". */
    private static final String[][] BINS = {
            {"622202", "工商银行.牡丹灵通卡.借记卡"}, {"621226", "工商银行.牡丹卡.借记卡"},
            {"622848", "农业银行.金穗通宝卡.借记卡"}, {"621282", "农业银行.借记卡"},
            {"621661", "中国银行.长城电子借记卡"}, {"621785", "中国银行.借记卡"},
            {"622700", "建设银行.龙卡储蓄卡.借记卡"}, {"621700", "建设银行.龙卡.借记卡"},
            {"622262", "交通银行.太平洋借记卡"}, {"622588", "招商银行.一卡通.借记卡"},
            {"621483", "招商银行.银联IC卡.借记卡"}, {"621799", "邮储银行.绿卡.借记卡"}};

    /** The bank of the digits from offset on, as "bank.card type"; "银行卡" when unknown. */
    public static String getNameOfBank(char[] cardNumber, int offset) {
        String number = new String(cardNumber, offset, cardNumber.length - offset);
        for (String[] bin : BINS) {
            if (number.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return "银行卡";
    }
}
