package com.NorneTro.CyberMDM.data;

import java.io.Serializable;

/**
 * 存储在服务器的联系人信息的类
 * 
 * 
 */
public class User implements Serializable {

	public String name; // 联系人姓名

	public String phoneNumber; // 联系人电话号码
	public String email; // 联系人email地址
	public String phonetic; // 拼音名字
	public int privacy;
	// 联系人是否是隐私数据，决定使用服务器中的数据还是本地联系人信息
	public int phoneType = 2; // 联系人电话号码的类型，默认为手机
	public int emailType = 4; // 联系人email地址的类型，默认为手机邮箱
	public String contact_id; // 联系人在服务器端数据库的contact_id
}
