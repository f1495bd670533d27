/*
 * Keeps the logged-in user and their engineer certification in BaseApp's key-value storage through
 * one lazily created instance. setUserInfo writes each User field under a "user_" key and passes
 * signed_info, when present, to setEngineerInfo. getUser and getEngineerInfo rebuild their cached
 * objects by reading the same keys back, and clearUserInfo sets every one of those keys to null.
 * The key strings must match exactly across the set, get and clear methods, including the
 * "engnieer_" spelling. Renaming a key in only one place leaves stored data unreadable or
 * uncleared.
 */
package cn.calrinor.app.user;

import cn.calrinor.app.BaseApp;
import cn.calrinor.app.model.CertificateModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 登录用户信息
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MobileUser implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Created on first getInstance call and then shared by every caller.
	 */
	private static MobileUser instance = null;
	/**
	 * Reused by getUser, which overwrites all its fields on each call, so a User returned earlier
	 * changes when getUser is called again.
	 */
	private User user;
	private CertificateModel engineerCertificationModel;

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private MobileUser(){
		
	}
	
	public static MobileUser getInstance(){
		if(instance == null){
			instance = new MobileUser();
		}
		return instance;
	}

	/*
	 * 登陆时，保存用户信息
	 */
	public void setUserInfo(User user){
		// The argument must be non-null, because every line dereferences it.
		BaseApp.set("user_id", user.getId());
		BaseApp.set("user_name", user.getUser_name());
		BaseApp.set("user_gender", user.getGender());
		BaseApp.set("user_level", user.getLevel());
		BaseApp.set("user_avatar", user.getAvatar());
		BaseApp.set("user_phone", user.getPhone());
		BaseApp.set("user_diff", user.getUser_diff());
		BaseApp.set("user_charges", user.getCharges());
		BaseApp.set("user_signature", user.getSlogan());
		BaseApp.set("user_audit_status", user.getAudit_status());
		BaseApp.set("user_coins", user.getCoins());
		BaseApp.set("user_type", user.getUser_type());
		BaseApp.set("user_is_bind_card", user.getIs_bind_card());
		// Engineer keys are written only when certification data is present; otherwise values from
		// an earlier setEngineerInfo stay in storage.
		if(user.getSigned_info() != null){
			setEngineerInfo(user.getSigned_info());
		}
	}
	
	/*
	 * 认证工程师时，保存认证的信息
	 */
	public void setEngineerInfo(CertificateModel engineerInfo){
		BaseApp.set("engineer_id", engineerInfo.getId());
		BaseApp.set("e_user_id", engineerInfo.getUser_id());
		BaseApp.set("engineer_real_name", engineerInfo.getReal_name());
		BaseApp.set("personal_photo", engineerInfo.getPersonal_photo());
		BaseApp.set("engineer_phone", engineerInfo.getPhone());
		BaseApp.set("engineer_company", engineerInfo.getCompany());
		BaseApp.set("engineer_position", engineerInfo.getPosition());
		BaseApp.set("employee_card_image", engineerInfo.getEmployee_card_image());
		BaseApp.set("engineer_title", engineerInfo.getTitle());
		BaseApp.set("certificates_image", engineerInfo.getCertificates_image());
		BaseApp.set("engnieer_province_id", engineerInfo.getProvince_id());
		BaseApp.set("engnieer_province", engineerInfo.getProvince());
		BaseApp.set("engnieer_city_id", engineerInfo.getCity_id());
		BaseApp.set("engnieer_city", engineerInfo.getCity());
		BaseApp.set("engnieer_ccids", engineerInfo.getCcids());
		BaseApp.set("engnieer_number", engineerInfo.getNumber());
		BaseApp.set("engnieer_about", engineerInfo.getAbout());
		BaseApp.set("engnieer_start_time", engineerInfo.getStart_time());
	}
	
	/*
	 * 获取用户信息
	 */
	public User getUser(){
		if(user == null){
			user = new User();
		}
		// Every field is read from storage with "" as the second argument, so writes made by
		// setUserInfo or clearUserInfo show up on the next call.
		user.setId(BaseApp.get("user_id", ""));
		user.setUser_name(BaseApp.get("user_name", ""));
		user.setGender(BaseApp.get("user_gender", ""));
		user.setLevel(BaseApp.get("user_level", ""));
		user.setAvatar(BaseApp.get("user_avatar", ""));
		user.setPhone(BaseApp.get("user_phone", ""));
		user.setUser_diff(BaseApp.get("user_diff", ""));
		user.setCharges(BaseApp.get("user_charges", ""));
		user.setSlogan(BaseApp.get("user_signature", ""));
		user.setAudit_status(BaseApp.get("user_audit_status", ""));
		user.setCoins(BaseApp.get("user_coins", ""));
		user.setUser_type(BaseApp.get("user_type", ""));
		user.setIs_bind_card(BaseApp.get("user_is_bind_card", ""));
		return user;
	}

	/**
	 * 获取个人认证信息
	 */
	public CertificateModel getEngineerInfo(){
		// Works like getUser: one cached object, refreshed from storage on every call.
		if(engineerCertificationModel == null){
			engineerCertificationModel = new CertificateModel();
		}
		// Each key here must stay identical to the key written by setEngineerInfo.
		engineerCertificationModel.setId(BaseApp.get("engineer_id", ""));
		engineerCertificationModel.setUser_id(BaseApp.get("e_user_id", ""));
		engineerCertificationModel.setReal_name(BaseApp.get("engineer_real_name", ""));
		engineerCertificationModel.setPersonal_photo(BaseApp.get("personal_photo", ""));
		engineerCertificationModel.setPhone(BaseApp.get("engineer_phone", ""));
		engineerCertificationModel.setCompany(BaseApp.get("engineer_company", ""));
		engineerCertificationModel.setPosition(BaseApp.get("engineer_position", ""));
		engineerCertificationModel.setEmployee_card_image(BaseApp.get("employee_card_image", ""));
		engineerCertificationModel.setTitle(BaseApp.get("engineer_title", ""));
		engineerCertificationModel.setCertificates_image(BaseApp.get("certificates_image", ""));
		engineerCertificationModel.setProvince_id(BaseApp.get("engnieer_province_id", ""));
		engineerCertificationModel.setProvince(BaseApp.get("engnieer_province", ""));
		engineerCertificationModel.setCity_id(BaseApp.get("engnieer_city_id", ""));
		engineerCertificationModel.setCity(BaseApp.get("engnieer_city", ""));
		engineerCertificationModel.setCcids(BaseApp.get("engnieer_ccids", ""));
		engineerCertificationModel.setNumber(BaseApp.get("engnieer_number", ""));
		engineerCertificationModel.setAbout(BaseApp.get("engnieer_about", ""));
		engineerCertificationModel.setStart_time(BaseApp.get("engnieer_start_time", ""));
		return engineerCertificationModel;
	}
	
	/*
	 * 清空本地用户信息
	 */
	public void clearUserInfo(){
		// Clears both the user keys and the engineer keys in one pass. user_id is the key
		// UserUtil.isUserLogin checks to decide whether anyone is logged in.
		BaseApp.set("user_id", null);
		BaseApp.set("user_name", null);
		BaseApp.set("user_gender", null);
		BaseApp.set("user_level", null);
		BaseApp.set("user_avatar", null);
		BaseApp.set("user_phone", null);
		BaseApp.set("user_diff", null);
		BaseApp.set("user_charges", null);
		BaseApp.set("user_signature", null);
		BaseApp.set("user_audit_status", null);
		BaseApp.set("user_coins", null);
		BaseApp.set("user_type", null);
		BaseApp.set("user_is_bind_card", null);
		// The engineer keys are cleared too, so a later getEngineerInfo does not return data from
		// the previous account.
		BaseApp.set("engineer_id", null);
		BaseApp.set("e_user_id", null);
		BaseApp.set("engineer_real_name", null);
		BaseApp.set("personal_photo", null);
		BaseApp.set("engineer_phone", null);
		BaseApp.set("engineer_company", null);
		BaseApp.set("engineer_position", null);
		BaseApp.set("employee_card_image", null);
		BaseApp.set("engineer_title", null);
		BaseApp.set("certificates_image", null);
		BaseApp.set("engnieer_province_id", null);
		BaseApp.set("engnieer_province", null);
		BaseApp.set("engnieer_city_id", null);
		BaseApp.set("engnieer_city", null);
		BaseApp.set("engnieer_ccids", null);
		BaseApp.set("engnieer_number", null);
		BaseApp.set("engnieer_about", null);
		BaseApp.set("engnieer_start_time", null);
	}
}
