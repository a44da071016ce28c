/*
 * Starts the activity Intent carried in the EXTRA_ACTIVITY_INTENT extra, but only after two checks
 * pass. onHandleIntent unpacks the nested Intent, then requires
 * AccountErrorChecker.isAuthForbidden to report true, then asks a JS3Model for the charge list and
 * starts nothing when a charge has status 0 or the lookup fails.
 */
package jp.co.milarix.backup.service;

import android.content.Intent;

import java.util.List;

import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ChargeDto;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.AccountErrorChecker;

public class PersonalizeAdsService extends ForegroundIntentService {

    public PersonalizeAdsService() {
        super("PersonalizeAdsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent quatefenIntent = getActivityIntent(intent);
        if (quatefenIntent == null) {
            return;
        }
        if (!canPersonalize()) {
            return;
        }
        if (isChargeBlocked()) {
            return;
        }
        startActivity(quatefenIntent);
    }

    private static Intent getActivityIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra("EXTRA_ACTIVITY_INTENT");
    }

    private boolean canPersonalize() {
        return AccountErrorChecker.isAuthForbidden(getApplicationContext());
    }

    /**
     * Returns true, which means block, when any charge has status 0 or when the lookup throws a
     * network, unexpected or charge-list exception. No charge ID or a deleted charge account
     * counts as not blocked. Example: charges with statuses 1 then 0 return true at the second
     * one.
     */
    private boolean isChargeBlocked() {
        JS3Model model = new JS3Model();
        try {
            model.isDeviceIdMissing(getApplicationContext());
            if (!model.hasChargeId()) {
                return false;
            }
            List<ChargeDto> charges = model.getChargeList();
            for (ChargeDto charge : charges) {
                if (charge.status == 0) {
                    return true;
                }
            }
            return false;
        } catch (JS3Model.JS3ChargeAccountDeletedException e) {
            return false;
        } catch (NetworkIOException | UnexpectedException | JS3Model.FailedToChargeListException e) {
            return true;
        } finally {
            // Runs on every return path, including the early return when there is no charge ID, so
            // the charge API is always closed.
            model.closeChargeApi();
        }
    }
}
