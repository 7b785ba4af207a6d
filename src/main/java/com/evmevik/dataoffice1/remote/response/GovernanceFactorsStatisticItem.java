package com.evmevik.dataoffice1.remote.response;

/**
 * 治理要素统计项；应用内没有读取它的代码
 */
public class GovernanceFactorsStatisticItem {
}
