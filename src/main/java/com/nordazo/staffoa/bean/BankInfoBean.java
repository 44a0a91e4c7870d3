package com.nordazo.staffoa.bean;

/**
 * Names the bank of a card number from its leading digits (the BIN). The table holds a few
 * well-known BINs of the large Chinese banks; the longest matching prefix wins. An unknown number
 * gives "", and the bank name field stays for the user to fill in.
 */
public class BankInfoBean {

	private static final String[][] BANK_BINS = {
			{"622202", "工商银行"}, {"622208", "工商银行"}, {"621226", "工商银行"},
			{"622848", "农业银行"}, {"622845", "农业银行"},
			{"621661", "中国银行"}, {"621663", "中国银行"}, {"601382", "中国银行"},
			{"621700", "建设银行"}, {"622700", "建设银行"}, {"436742", "建设银行"},
			{"622260", "交通银行"}, {"622262", "交通银行"},
			{"622588", "招商银行"}, {"621483", "招商银行"}, {"621485", "招商银行"},
			{"622188", "邮储银行"}, {"621799", "邮储银行"}, {"621098", "邮储银行"},
	};

	private String bankName = "";

	public BankInfoBean(String cardNo) {
		int matched = 0;
		if (cardNo != null) {
			for (String[] bin : BANK_BINS) {
				if (cardNo.startsWith(bin[0]) && bin[0].length() > matched) {
					matched = bin[0].length();
					bankName = bin[1];
				}
			}
		}
	}

	public String getBankName() {
		return bankName;
	}
}
