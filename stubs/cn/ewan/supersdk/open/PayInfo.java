/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open): sign-in and billing are not rebuilt here.
 */
package cn.ewan.supersdk.open;

public class PayInfo {
    private String cpOrderId;
    private int price;
    private String productName;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
