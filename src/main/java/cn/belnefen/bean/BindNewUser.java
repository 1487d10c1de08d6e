package cn.belnefen.bean;

/**
 * 新账号注册并绑定的返回结果
 */
public class BindNewUser extends ThirdAccountData {
}
