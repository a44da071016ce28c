/*
 * Tests the retry rule of AbstractCloudApi.listAndReauth through OneFailureCloud, a subclass whose
 * first list call throws a status and whose later calls return one shared list. Counters on the
 * subclass record how many listings and reauthentications happened, so each test can check the
 * exact number of calls. The statuses 401, -401, -900 and -4010 are expected to cause one
 * reauthentication followed by a second listing that succeeds. Status 500 is expected to reach the
 * caller after one listing and no reauthentication.
 */
package jp.co.milarix.backup.cloudapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.api.settings.SettingsId;

/**
 * The retry rule every cloud client inherits: a status that means an expired token is answered
 * by one reauthentication and one more try; any other status reaches the caller at once.
 */
public class AbstractCloudApiTest {

    /** A cloud whose first listing fails with the given status. */
    private static class OneFailureCloud extends AbstractCloudApi {
        /**
         * The status thrown by the first list call; each test builds its own cloud, so this status
         * applies only to that test's first listing.
         */
        final int firstStatus;
        /**
         * Counts list calls, so the second call knows it must succeed and the tests can check that
         * exactly one retry happened.
         */
        int listings;
        int reauthentications;
        /**
         * Always empty; tests use assertSame on it to prove that the retried listing's own result
         * is returned.
         */
        final List<CloudFile> files = new ArrayList<CloudFile>();

        OneFailureCloud(int firstStatus) {
            // A null settings argument is enough because the tests reach only list and
            // reAuthenticate.
            super(null);
            this.firstStatus = firstStatus;
        }

        @Override
        public List<CloudFile> list(CloudFile parent) throws CloudIllegalStatusCodeException {
            listings++;
            if (listings == 1) {
                // Only the first listing fails, so a single reauthentication followed by one retry
                // is enough to succeed.
                throw new CloudIllegalStatusCodeException(firstStatus);
            }
            return files;
        }

        @Override
        protected void reAuthenticate() throws IOException, CloudReauthFailedException {
            // Only counts; the tests check that the expired statuses cause exactly one call and
            // that 500 causes none.
            reauthentications++;
        }

        @Override
        protected void reAuthenticate_v2() {
        }

        @Override
        public void setToken(String token) {
        }

        @Override
        public CloudFile postFile(CloudFile parent, File file, OnCloudProgressUpdateListener l) {
            // These operations fall outside the retry path, so any call to them would make the
            // test fail loudly.
            throw new UnsupportedOperationException();
        }

        @Override
        public CloudFile makeDirectory(CloudFile parent, String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeFile(CloudFile file) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void download(CloudFile file, File saveTo, OnCloudProgressUpdateListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public SettingsId download_v2(CloudFile file, File saveTo, OnCloudProgressUpdateListener l) {
            throw new UnsupportedOperationException();
        }

        @Override
        public CloudSpaceInfo getCloudSpaceInfo() {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void expiredTokenIsRenewedOnceAndTheListingRetried() throws Exception {
        // Each expired status gets a fresh cloud, so the counters start at zero for every value.
        for (int expired : new int[] {401, -401, -900, -4010}) {
            OneFailureCloud cloud = new OneFailureCloud(expired);
            assertSame(cloud.files, cloud.listAndReauth(null));
            assertEquals(1, cloud.reauthentications);
            assertEquals(2, cloud.listings);
        }
    }

    @Test
    public void otherStatusReachesTheCallerWithoutReauthentication() throws Exception {
        OneFailureCloud cloud = new OneFailureCloud(500);
        try {
            cloud.listAndReauth(null);
            // Reached only if listAndReauth swallowed the 500 instead of throwing it.
            fail();
        } catch (CloudIllegalStatusCodeException e) {
            assertEquals(500, e.getStatusCode());
        }
        // Zero reauthentications and one listing show that status 500 skips the retry entirely.
        assertEquals(0, cloud.reauthentications);
        assertEquals(1, cloud.listings);
    }
}
