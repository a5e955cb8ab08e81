package cn.briletia.api.model;

/**
 * A notice built on the device from a push command.
 */
public class NoticeMessage extends Notice {
	private static final long serialVersionUID = 4407566432839457211L;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
