// Stand-in for the app's backend, which cannot be had: accounts, SMS codes, passwords, nicknames
// and avatars.
package server;

import server.Backend.Params;
import server.Backend.Route;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Backend.reply;
import static server.Backend.row;

final class AccountApi {

	private static final Random RANDOM = new SecureRandom();

	private AccountApi() {
	}

	static void routes(Map<String, Route> r) {
		r.put("/front.php/user/login", AccountApi::login);
		r.put("/front.php/user/phonecheck", (p, s) -> s.account(p.get("phone")) != null
				? fail(1, "该号码已注册") : reply(0, "该号码未注册", null));
		r.put("/servant.php/user/verify", AccountApi::verify);
		r.put("/front.php/user/register", AccountApi::register);
		r.put("/servant.php/user/forget", AccountApi::forget);
		r.put("/servant.php/user/alter", AccountApi::alter);
		r.put("/front.php/user/editName", AccountApi::editName);
		r.put("/front.php/user/upload", AccountApi::upload);
	}

	/** An uploaded avatar by its path, or null. */
	static byte[] avatar(String path, State s) {
		synchronized (s) {
			return s.avatars.get(path);
		}
	}

	private static Object login(Params p, State s) {
		State.Account a = s.account(p.get("userphone"));
		if (a == null || !a.password.equals(p.get("userpass"))) return fail(1, "用户名或者密码错误");
		return ok(List.of(row("uid", a.uid, "type", "1", "nick", a.name, "imgsrc", a.imgsrc,
				"phone", a.phone, "name", a.name, "sex", "", "userprofile", "")));
	}

	/** Makes a 4-digit code and prints it as if it were sent; the code is checked here, never returned. */
	private static Object verify(Params p, State s) {
		String phone = p.get("phone");
		if (phone.isEmpty()) return fail(1, "手机号为空");
		String code = String.format("%04d", RANDOM.nextInt(10000));
		s.codes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return ok(null);
	}

	/** Whether code is the last one sent to phone. */
	private static boolean sent(String phone, String code, State s) {
		return !code.isEmpty() && code.equals(s.codes.get(phone));
	}

	private static Object register(Params p, State s) {
		String phone = p.get("userphone");
		if (phone.isEmpty() || p.get("userpass").isEmpty()) return fail(1, "手机号或密码为空");
		if (s.account(phone) != null) return fail(1, "该号码已注册");
		if (!sent(phone, p.get("code"), s)) return fail(1, "验证码不正确");
		State.Account a = new State.Account();
		a.uid = s.newId();
		a.phone = phone;
		a.password = p.get("userpass");
		s.accounts.add(a);
		return ok(null);
	}

	/** Code 1 "无数据" when the new password is the current one, as the app reads it. */
	private static Object forget(Params p, State s) {
		State.Account a = s.account(p.get("phone"));
		String pass = p.get("newpassword");
		if (a == null) return fail(2, "该号码未注册");
		if (!sent(a.phone, p.get("code"), s)) return fail(4, "验证码不正确");
		if (pass.isEmpty() || !pass.equals(p.get("newpass"))) return fail(3, "两次输入的密码不一致");
		if (pass.equals(a.password)) return fail(1, "无数据");
		a.password = pass;
		return ok(null);
	}

	private static Object alter(Params p, State s) {
		State.Account a = s.user(p.get("id"));
		String pass = p.get("newpass");
		if (a == null) return fail(1, "用户不存在");
		if (!a.password.equals(p.get("oldpass"))) return fail(1, "原密码错误");
		if (pass.isEmpty() || !pass.equals(p.get("newpassword"))) return fail(1, "两次输入的密码不一致");
		a.password = pass;
		return ok(null);
	}

	private static Object editName(Params p, State s) {
		State.Account a = s.user(p.get("uid"));
		if (a == null) return fail(1, "用户不存在");
		if (p.get("name").isBlank()) return fail(1, "昵称不能为空");
		a.name = p.get("name").trim();
		return ok(null);
	}

	/** Keeps the Base64 image (line breaks allowed) under a new path, served back as sent. */
	private static Object upload(Params p, State s) {
		State.Account a = s.user(p.get("uid"));
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(p.get("img"));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (a == null || image.length == 0) return fail(1, "上传失败");
		boolean png = image.length > 1 && image[1] == 'P';
		a.imgsrc = "/upload/avatar/" + a.uid + "_" + s.newId() + (png ? ".png" : ".jpg");
		s.avatars.put(a.imgsrc, image);
		return ok(null);
	}
}
