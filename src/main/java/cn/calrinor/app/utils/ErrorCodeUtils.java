/*
 * Maps a server error code string to a Chinese message and hands it to ToastUtil.toastShort for
 * the given activity. The single method walks an if/else chain over the codes 001 to 039 in order.
 * Each call passes exactly one message, and any code not in the list gets ":)", including codes of
 * a different width such as "1" or "0001".
 */
package cn.calrinor.app.utils;

import android.app.Activity;

/**
 *	错误的消息提示工具类
 */
public class ErrorCodeUtils {
	
	/**
	 * The comparison ignores case, which changes nothing for all-digit codes. It matches the whole
	 * string, so surrounding spaces or extra text fall through to the fallback.
	 */
	public static void getErrorTipByCode(String errMsg,Activity activity){
		// errMsg is dereferenced before any check, so a null code throws NullPointerException
		// instead of producing a message.
		if(errMsg.equalsIgnoreCase("001")){// 参数非法
			ToastUtil.toastShort(activity, "参数非法");			
		}else if(errMsg.equalsIgnoreCase("002")){// 错误图片类型
			ToastUtil.toastShort(activity, "错误图片类型");	
		}else if(errMsg.equalsIgnoreCase("003")){// 手机号码非法
			ToastUtil.toastShort(activity, "手机号码非法");	
		}else if(errMsg.equalsIgnoreCase("004")){// 未填写密码
			ToastUtil.toastShort(activity, "未填写密码");	
		}else if(errMsg.equalsIgnoreCase("005")){// 该手机号已经注册
			ToastUtil.toastShort(activity, "该手机号已经注册");	
		}else if(errMsg.equalsIgnoreCase("006")){// 该用户名还未注册，请注册
			ToastUtil.toastShort(activity, "该用户名还未注册，请注册");	
		}else if(errMsg.equalsIgnoreCase("007")){// 用户名或密码错误
			ToastUtil.toastShort(activity, "用户名或密码错误");	
		}else if(errMsg.equalsIgnoreCase("008")){// 发布失败
			ToastUtil.toastShort(activity, "发布失败");	
		}else if(errMsg.equalsIgnoreCase("009")){// 删除失败
			ToastUtil.toastShort(activity, "删除失败");	
		}else if(errMsg.equalsIgnoreCase("010")){// 未读信息变更状态失败
			ToastUtil.toastShort(activity, "未读信息变更状态失败");	
		}else if(errMsg.equalsIgnoreCase("011")){// 不能给自己点赞
			ToastUtil.toastShort(activity, "不能给自己点赞");	
		}else if(errMsg.equalsIgnoreCase("012")){// 点赞失败
			ToastUtil.toastShort(activity, "点赞失败");	
		}else if(errMsg.equalsIgnoreCase("013")){// 更新状态失败
			ToastUtil.toastShort(activity, "更新状态失败");	
		}else if(errMsg.equalsIgnoreCase("014")){// 无此信息
			ToastUtil.toastShort(activity, "无此信息");	
		}else if(errMsg.equalsIgnoreCase("015")){// 验证码错误
			ToastUtil.toastShort(activity, "验证码错误");	
		}else if(errMsg.equalsIgnoreCase("016")){// 已过期，需要续费
			ToastUtil.toastShort(activity, "已过期，需要续费");	
		}else if(errMsg.equalsIgnoreCase("017")){// 参数错误
			ToastUtil.toastShort(activity, "参数错误");	
		}else if(errMsg.equalsIgnoreCase("018")){// 上传失败
			ToastUtil.toastShort(activity, "上传失败");	
		}else if(errMsg.equalsIgnoreCase("019")){// 重置密码失败
			ToastUtil.toastShort(activity, "重置密码失败");	
		}else if(errMsg.equalsIgnoreCase("020")){// 短信发送失败
			ToastUtil.toastShort(activity, "短信发送失败");	
		}else if(errMsg.equalsIgnoreCase("021")){// 注册或登录失败
			ToastUtil.toastShort(activity, "注册或登录失败");	
		}else if(errMsg.equalsIgnoreCase("022")){// 变更用户头像失败
			ToastUtil.toastShort(activity, "变更用户头像失败");	
		}else if(errMsg.equalsIgnoreCase("023")){// 非法邮箱
			ToastUtil.toastShort(activity, "非法邮箱");	
		}else if(errMsg.equalsIgnoreCase("024")){// 验证码发送失败
			ToastUtil.toastShort(activity, "验证码发送失败");	
		}else if(errMsg.equalsIgnoreCase("025")){// 修改用户信息失败
			ToastUtil.toastShort(activity, "修改用户信息失败");	
		}else if(errMsg.equalsIgnoreCase("026")){// 当天已经没有摇奖机会
			ToastUtil.toastShort(activity, "当天已经没有摇奖机会");	
		}else if(errMsg.equalsIgnoreCase("027")){// 身份证号码非法
			ToastUtil.toastShort(activity, "身份证号码非法");	
		}else if(errMsg.equalsIgnoreCase("028")){// 用户已禁用
			ToastUtil.toastShort(activity, "用户已禁用");	
		}else if(errMsg.equalsIgnoreCase("029")){// 不能向非商家用户投递简历
			ToastUtil.toastShort(activity, "不能向非商家用户投递简历");	
		}else if(errMsg.equalsIgnoreCase("030")){// 请使用已绑定邮箱
			ToastUtil.toastShort(activity, "请使用已绑定邮箱");	
		}else if(errMsg.equalsIgnoreCase("031")){// 无权限
			ToastUtil.toastShort(activity, "无权限");	
		}else if(errMsg.equalsIgnoreCase("032")){// 请设置悬赏银两
			ToastUtil.toastShort(activity, "请设置悬赏银两");	
		}else if(errMsg.equalsIgnoreCase("033")){// 银两余额不足
			ToastUtil.toastShort(activity, "银两余额不足");	
		}else if(errMsg.equalsIgnoreCase("034")){// 采纳答案失败
			ToastUtil.toastShort(activity, "采纳答案失败");	
		}else if(errMsg.equalsIgnoreCase("035")){// 元宝数量不足
			ToastUtil.toastShort(activity, "元宝数量不足");	
		}else if(errMsg.equalsIgnoreCase("036")){// 不是技师
			ToastUtil.toastShort(activity, "不是技师");	
		}else if(errMsg.equalsIgnoreCase("037")){// 兑奖失败
			ToastUtil.toastShort(activity, "兑奖失败");	
		}else if(errMsg.equalsIgnoreCase("038")){// 楼主才可以追问
			ToastUtil.toastShort(activity, "楼主才可以追问");	
		}
		else if(errMsg.equalsIgnoreCase("039")){// 兑换商品失败
			ToastUtil.toastShort(activity, "兑换商品失败");	
		}else{
			ToastUtil.toastShort(activity, ":)");			
		}
	}
}
