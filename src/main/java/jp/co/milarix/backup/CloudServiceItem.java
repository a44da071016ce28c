package jp.co.milarix.backup;

import java.io.Serializable;

/**
 * A cloud storage service in the v3 backup-location list: its name, account (subtitle), space
 * and the id and type the cloud-management server gives it.
 */
public class CloudServiceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String serviceName;
	private final String accountName;
	private final long usableBytes;
	private final long limitBytes;
	private final long serviceId;
	private final String serviceType;

	public CloudServiceItem(String serviceName, String accountName, long usableBytes,
			long limitBytes, long serviceId, String serviceType) {
		this.serviceName = serviceName;
		this.accountName = accountName;
		this.usableBytes = usableBytes;
		this.limitBytes = limitBytes;
		this.serviceId = serviceId;
		this.serviceType = serviceType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getAccountName() {
		return accountName;
	}

	public long getServiceId() {
		return serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public long getTotalQuota() {
		return limitBytes;
	}

	public long getUsedQuota() {
		return limitBytes - usableBytes;
	}

	public long getUsableQuota() {
		return usableBytes;
	}
}
