package cn.belnefen.bean;

/**
 * 已有账号绑定的返回结果
 */
public class BindUser extends ThirdAccountData {
}
