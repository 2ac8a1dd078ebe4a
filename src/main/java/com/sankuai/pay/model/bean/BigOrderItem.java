/*
 * An empty JsonBean type: Gson creates it but fills no fields.
 */
package com.sankuai.pay.model.bean;

import com.sankuai.model.JsonBean;

import java.io.Serializable;

@JsonBean
public class BigOrderItem implements Serializable {
}
