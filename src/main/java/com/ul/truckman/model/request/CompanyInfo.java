package com.ul.truckman.model.request;

/**
 * 检索最新的公司信息
 */
public class CompanyInfo {

}
