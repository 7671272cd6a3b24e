/*
 * Specializes BaseResponse with Product, the type Gson fills from barcode lookups.
 */
package com.welrirel.zhijianjxc.bean.response;

import com.welrirel.zhijianjxc.bean.Product;

public class ProductResponse extends BaseResponse<Product> {

}
