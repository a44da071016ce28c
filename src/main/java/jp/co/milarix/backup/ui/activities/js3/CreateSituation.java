package jp.co.milarix.backup.ui.activities.js3;

/**
 * 課金アカウントの仮作成に至った状況（"CREATE_SITUATION_OUTLOOK" など）。
 */
public class CreateSituation {

	/** 状況 */
	public final String createSituation;

	public CreateSituation(String createSituation) {
		this.createSituation = createSituation;
	}
}
