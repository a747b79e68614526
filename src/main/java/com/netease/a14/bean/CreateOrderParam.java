/*
 * Pay order that AVG.createOrder takes, with nested product and client records; all of its fields
 * are write-only here.
 */
package com.netease.a14.bean;

import java.util.List;

/**
 * A pay order as AVG.createOrder takes it: number, subject and amount, the products bought and the
 * client that buys them.
 */
public class CreateOrderParam {
    private String orderNo;
    private String subject;
    /**
     * MainActivity.onPayResult fills this from a price in hundredths divided by 100f, so 600
     * becomes 6.0.
     */
    private float money;
    /**
     * MainActivity passes a one-item list.
     */
    private List<ProductListBean> productList;
    private ClientInfo clientInfo;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setProductList(List<ProductListBean> productList) {
        this.productList = productList;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * One product of the order: its id and name, unit price and count.
     */
    public static class ProductListBean {
        private String productId;
        private String productName;
        private float price;
        private int count;

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * The buying client: its OS name and version and its device id.
     */
    public static class ClientInfo {
        private String osName;
        private String osVersion;
        private String deviceId;

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
