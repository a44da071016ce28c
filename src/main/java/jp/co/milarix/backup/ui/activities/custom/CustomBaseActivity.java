package jp.co.milarix.backup.ui.activities.custom;

/** The base of the v3 screens: the custom-mode activity under the name they use. */
public abstract class CustomBaseActivity extends BaseCustomModeActivity {
}
