/*
 * Public-field description of a purchasable product: its id, period, capacity, price, detail text
 * and type. The class adds only a toString for logging.
 */
package jp.co.milarix.backup.api.js3.dto;

public class ProductDto {


    /** 商品ID */
    public String productId;
    /** 有効期間(月) */
    public Integer availablePeriod;
    /** 提供容量(Byte) */
    public Long availableCapacity;
    /** 価額(円) */
    public Integer money;
    /** 付加情報 */
    public String detail;
    /**　商品タイプ　*/
    public Integer productType;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the others are printed bare. With
        // productId "p1" and money null this gives ProductDto{productId='p1', ..., money=null,
        // ...}, and a null detail prints as 'null' inside quotes.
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
