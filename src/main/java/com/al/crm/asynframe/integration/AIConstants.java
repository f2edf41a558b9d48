/*
 * Holds the shared string constants for building and parsing CEP XML messages: element names,
 * ready-made opening and closing tags, regular expressions that capture one element's text, and
 * keys under which extracted values sit in a message head. The resolvers and handlers in this
 * package read a request's TcpCont section with the regex constants, store the results under the
 * CEP_* keys, and rewrite the TransactionID element with the tag constants.
 */
package com.al.crm.asynframe.integration;

public class AIConstants {

	public static final String TCP_CONT_NODE_NAME="TcpCont";
	public static final String BEGIN_TCP_CONT_NODE="<"+TCP_CONT_NODE_NAME+">";
	public static final String END_TCP_CONT_NODE="</"+TCP_CONT_NODE_NAME+">";
	
	/**
	 * These tags name TRANS_ID_NODE_NAME before its declaration; the qualified AIConstants prefix
	 * makes the forward reference legal, and because every operand is a constant the value is
	 * fixed at compile time as <TransactionID> rather than picking up null.
	 */
	public static final String BEGIN_TRANS_ID_NODE="<"+AIConstants.TRANS_ID_NODE_NAME+">";
	public static final String END_TRANS_ID_NODE="</"+AIConstants.TRANS_ID_NODE_NAME+">";
	public static final String TRANS_ID_NODE_NAME="TransactionID";

	public static final String BEGIN_RELA_TRANS_ID_NODE="<"+AIConstants.RELA_TRANS_ID_NODE_NAME+">";
	public static final String END_RELA_TRANS_ID_NODE="</"+AIConstants.RELA_TRANS_ID_NODE_NAME+">";
	public static final String RELA_TRANS_ID_NODE_NAME="RelaTransactionID";
	
	public static final String BEGIN_CLIENT_ID_NODE="<"+AIConstants.CLIENT_ID_NODE_NAME+">";
	public static final String END_CLIENT_ID_NODE="</"+AIConstants.CLIENT_ID_NODE_NAME+">";
	public static final String CLIENT_ID_NODE_NAME="ClientID";
	
	/**
	 * Element names without angle brackets, meant for XMLUtil.getNodeValue as children of TcpCont;
	 * AsynResponseHttpReqResolver reads OLD_PACKAGE_GROUP_NODE_NAME this way.
	 */
	public static final String PACKAGE_GROUP_NODE_NAME="PackageGroup";
	public static final String CURRENT_PACKAGE_NODE_NAME="CurrentPackage";
	public static final String OLD_PACKAGE_GROUP_NODE_NAME="OldPackageGroup";
	
	public static final String SVC_CONT_NODE_NAME="SvcCont";
	public static final String BEGIN_SVC_CONT_NODE="<"+SVC_CONT_NODE_NAME+">";
	public static final String END_SVC_CONT_NODE="</"+SVC_CONT_NODE_NAME+">";
	
	/**
	 * Message-head keys; AsynFrameClient writes the same literals SVC_BEAN_ID and SVC_METHOD, and
	 * CRMHttpReqResolver stores beanId/method under BUSI_BEAN_METHOD for
	 * BusiServicePriorityHandler to look up.
	 */
	public static final String BEAN_ID_IN_MSG_HEAD="SVC_BEAN_ID";
	public static final String BEAN_METHOD_IN_MSG_HEAD="SVC_METHOD";
	public static final String BUSI_BEAN_METHOD_IN_MSG_HEAD="BUSI_BEAN_METHOD";
	
	/**
	 * Each pattern's group 1 captures an element's text with a reluctant quantifier, so it stops
	 * at the first closing tag: for <BusCode>X</BusCode><BusCode>Y</BusCode> the first match
	 * yields X rather than X</BusCode><BusCode>Y.
	 */
	public static final String CEP_TRANS_ID_RESOLVER_EXPR="<TransactionID>(.*?)</TransactionID>";
	public static final String CEP_RELA_TRANS_ID_RESOLVER_EXPR="<RelaTransactionID>(.*?)</RelaTransactionID>";
	public static final String CEP_RELA_CLIENT_ID_RESOLVER_EXPR="<ClientID>(.*?)</ClientID>";
	public static final String CEP_BUSI_CODE_RESOLVER_EXPR="<BusCode>(.*?)</BusCode>";
	public static final String CEP_SERVICE_CODE_RESOLVER_EXPR="<ServiceCode>(.*?)</ServiceCode>";
	public static final String CEP_SERVICE_CONTRACT_VER_RESOLVER_EXPR="<ServiceContractVer>(.*?)</ServiceContractVer>";
	public static final String CEP_SVC_CONT_RESOLVER_EXPR="<SvcCont>(.*?)</SvcCont>";
	public static final String CEP_PKG_GROUP_RESOLVER_EXPR="<PackageGroup>(.*?)</PackageGroup>";
	public static final String CEP_CURRENT_PKG_RESOLVER_EXPR="<CurrentPackage>(.*?)</CurrentPackage>";
	public static final String CEP_OLD_PKG_GROUP_RESOLVER_EXPR="<OldPackageGroup>(.*?)</OldPackageGroup>";
	
	/**
	 * Source and destination ids from the CEP routing header; CRMHttpReqResolver reads them
	 * crosswise, storing SrcSysID under CEP_DST_SYS_ID and DstSysID under CEP_SRC_SYS_ID.
	 */
	public static final String CEP_SRC_ORG_ID_RESOLVER_EXPR="<SrcOrgID>(.*?)</SrcOrgID>";
	public static final String CEP_SRC_SYS_ID_RESOLVER_EXPR="<SrcSysID>(.*?)</SrcSysID>";
	public static final String CEP_DST_ORG_ID_RESOLVER_EXPR="<DstOrgID>(.*?)</DstOrgID>";
	public static final String CEP_DST_SYS_ID_RESOLVER_EXPR="<DstSysID>(.*?)</DstSysID>";
	
	/**
	 * Message-head keys for values extracted from or generated for a CEP message; each key's text
	 * equals its constant's name.
	 */
	public static final String CEP_TRANS_ID="CEP_TRANS_ID";
	public static final String CEP_BUS_CODE="CEP_BUS_CODE";
	public static final String CEP_SERVICE_CODE="CEP_SERVICE_CODE";
	public static final String CEP_SERVICE_CONTRACT_VER="CEP_SERVICE_CONTRACT_VER";
	
	public static final String CEP_SRC_ORG_ID="CEP_SRC_ORG_ID";
	public static final String CEP_SRC_SYS_ID="CEP_SRC_SYS_ID";
	public static final String CEP_DST_ORG_ID="CEP_DST_ORG_ID";
	public static final String CEP_DST_SYS_ID="CEP_DST_SYS_ID";	
	public static final String CEP_REQ_TIME="CEP_REQ_TIME";
	
	/**
	 * CEP_SVC_CONT is also passed to CepXmlUtil.replaceOne as the marker to overwrite with service
	 * content in a built CEP buffer.
	 */
	public static final String CEP_SVC_CONT="CEP_SVC_CONT";
	public static final String CEP_OLD_PKG_GROUP="CEP_OLD_PKG_GROUP";
	public static final String CEP_PKG_GROUP="CEP_PKG_GROUP";
	public static final String CEP_RESP_TIME="CEP_RESP_TIME";
	public static final String CEP_RESP_TYPE="CEP_RESP_TYPE";
	public static final String CEP_RESP_CODE="CEP_RESP_CODE";
	public static final String CEP_RESP_DESC="CEP_RESP_DESC";
	
	
}
