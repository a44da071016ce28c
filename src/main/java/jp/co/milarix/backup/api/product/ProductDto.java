/*
 * Plain public-field holder for a product; the boxed numeric fields stay null until they are set.
 */
package jp.co.milarix.backup.api.product;

public class ProductDto {

	public String productId;

	public Integer availablePeriod;

	public Long availableCapacity;

	public Integer money;

	public String detail;
	
	public Integer productType;

	/**
	 * Renders every field, with the two strings in single quotes; a null field appears as the word
	 * null, e.g. productId='null'.
	 */
	@Override
	public String toString() {
		return "ProductDto{" +
				"productId='" + productId + '\'' +
				", availablePeriod=" + availablePeriod +
				", availableCapacity=" + availableCapacity +
				", money=" + money +
				", detail='" + detail + '\'' +
				", productType=" + productType +
				'}';
	}
}
