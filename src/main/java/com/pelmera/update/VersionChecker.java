/*
 * Asks an update server for an app's notices, latest version and banners, and reports the results
 * to an UpdateListener. check stores the store code and app id, then starts a worker thread that
 * fetches the XML through HttpRequester and parses it, with external entities turned off where the
 * parser supports it. The worker walks the document for notices, source_db version info and
 * banners. Each result is placed in a field, and a message is posted to a NoticeHandler, which
 * calls the listener on the handler's thread. A final message then triggers onComplete. Only
 * onUpdateCheck is called directly from the worker thread.
 */
package com.pelmera.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionChecker {

	/**
	 * Runs on the worker thread; complete is called here only after an exception, because a
	 * successful parse already calls it at the end of processDocument, so onComplete is sent on
	 * both paths.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			try {
				fetchXml();
			} catch (Exception e) {
				e.printStackTrace();
				complete();
			}
		}
	};

	private Handler handler;
	private Thread thread;

	/**
	 * Priority order for notice ids: getNoticeNodes keeps matches in this order and handleNotice
	 * shows only the first, so 0004 wins over 0002 when both are present.
	 */
	private String[] noticeTypes = { "0004", "0003", "0006", "0005", "0002" };
	public String appId = null;
	public String storeCode = null;
	private String platform = "0003";
	public int status = 0;
	/**
	 * Written by checkAppVersion on the worker thread.
	 */
	public boolean updateRequired = false;

	private Context context;
	private UpdateListener listener;

	private VersionChecker() {
		;
	}

	public VersionChecker(Context ctx, UpdateListener listener) {
		this.context = ctx;
		this.listener = listener;
	}

	private NodeList banners = null;
	/**
	 * Hand-off slots between the worker and the handler: each is written just before the matching
	 * sendEmptyMessage and read back in handleMessage.
	 */
	private ArrayList<String> noticeResult = null, updateInfo = null;

	/**
	 * 공지사항의 기준 공지사항을 비교한다.
	 * 
	 * @param criteria
	 * @param arrNoticeData
	 * @return
	 */
	private Node findNotice(String criteria, ArrayList<Node> arrNoticeData) {
		Node node = null;
		for (int i = 0; i < arrNoticeData.size(); i++) {
			Node tmpNode = arrNoticeData.get(i);
			Element element = (Element) tmpNode;
			String noticeId = element.getElementsByTagName("noticeid").item(0)
					.getTextContent();
			// A later match overwrites an earlier one, so with duplicate ids the last node in
			// document order is returned; null when none match, and an empty id never matches.
			if (noticeId.equals(criteria) && noticeId.length() != 0) {
				node = tmpNode;
			}
		}
		return node;
	}

	private void start() {
		// A Handler created with no arguments binds to the Looper of the calling thread, so check
		// must run on a thread that has one; it is created before the worker starts because the
		// worker posts to it.
		handler = new NoticeHandler();
		thread = new Thread(task);
		thread.start();
	}

	/**
	 * 스트림 파싱
	 * 
	 * @param response
	 */
	private void parseStream(InputStream response) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티를 읽지 않도록 한다. 지원하지 않는 파서에서는 무시한다.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			Document result = factory.newDocumentBuilder().parse(response);
			processDocument(result);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures from processDocument are also caught here, for example a
			// NullPointerException when a looked-up tag is absent and item(0) is null; the task's
			// catch then sends completion.
			throw new Exception("파싱 오류");
		}
	}

	/**
	 * 공지사항 핸들러
	 * 
	 * @param arrNodes
	 */
	private void handleNotice(ArrayList<Node> arrNodes) {
		ArrayList<String> result = new ArrayList<String>();
		// Only the first node is shown, and it is the highest-priority match; the list is
		// non-empty here because getNoticeNodes returns null instead of an empty list.
		Node note = arrNodes.get(0);
		Element element = (Element) note;
		NodeList id = element.getElementsByTagName("noticeid");
		NodeList msg = element.getElementsByTagName("message");
		String idStr = id.item(0).getTextContent();
		String msgStr = msg.item(0).getTextContent();
		// Index 0 holds the id and index 1 the message, which is the layout showNotice reads.
		result.add(0, idStr);
		result.add(1, msgStr);
		dispatch(result, 0);
	}

	/**
	 * 바인딩
	 * 
	 * @param args
	 * @param flag
	 */
	private void dispatch(ArrayList<String> args, int flag) {
		try {
			// Flags 0 and 1 store the list before sending so the handler reads the new value; flag
			// 3 sends completion only, and any other flag sends nothing but still sleeps.
			if (flag == 0) {
				noticeResult = args;
				handler.sendEmptyMessage(0);
			} else {
				if (flag == 1) {
					updateInfo = args;
					handler.sendEmptyMessage(1);
				} else {
					if (flag == 3)
						handler.sendEmptyMessage(3);
				}
			}
			// Each dispatch pauses the worker for one second after posting, so a full run with
			// notice, version, banner and completion takes about four seconds.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * XML 문서를 타겟으로 데이터를 파싱한다.
	 * 
	 * @param doc
	 */
	private void processDocument(Document doc) {
		// Notices, version info and banners are dispatched in this order, and complete runs last,
		// so onComplete arrives after them.
		ArrayList<Node> arrNodes = getNoticeNodes(doc);
		if (arrNodes != null)
			handleNotice(arrNodes);
		NodeList versionNode = getSourceDb(doc);
		if (versionNode != null)
			handleVersion(versionNode);
		NodeList imageNode = getBanner(doc);
		if (imageNode != null)
			handleBanner(imageNode);
		complete();
	}

	/**
	 * 버전 정보를 넘긴다.
	 * 
	 * @param nodeList
	 */
	private void handleVersion(NodeList nodeList) {
		ArrayList<String> versionInfo = new ArrayList<String>();
		// Only the first source_db element and its first version and url are used; getSourceDb has
		// already checked that the document's first version tag is non-empty.
		Element element = (Element) nodeList.item(0);
		NodeList version = element.getElementsByTagName("version");
		NodeList url = element.getElementsByTagName("url");
		String ver = version.item(0).getTextContent();
		String locat = url.item(0).getTextContent();
		versionInfo.add(0, ver);
		versionInfo.add(1, locat);
		// This list reaches onVersionInfo with the version at index 0 and the url at index 1.
		dispatch(versionInfo, 1);
	}

	/**
	 * banner 노드 목록을 찾는다. 없거나 bannerid가 비어 있으면 null을 반환한다.
	 * 
	 * @param root
	 */
	private NodeList getBanner(Document root) {
		NodeList findImageNode = root.getElementsByTagName("banner");
		NodeList findBannerId = root.getElementsByTagName("bannerid");
		if (findImageNode.getLength() == 0)
			return null;
		// The check uses the first bannerid anywhere in the document, not one inside each banner
		// node.
		String targetText = findBannerId.item(0).getTextContent();
		if (targetText.length() == 0)
			return null;
		return findImageNode;
	}

	/**
	 * XML 문서를 받는다.
	 * 
	 * @throws Exception
	 */
	private void fetchXml() throws Exception {
		HttpRequester requester = new HttpRequester(context);
		InputStream response = requester.openStream(this.buildUrl());
		if (response == null) {
			// A null stream means no 200 response; turning it into an exception lets the task's
			// catch send completion.
			throw new Exception("통신오류");
		}
		this.parseStream(response);
		requester.disconnect();
	}

	/**
	 * Notice 정보를 리스너에 넘긴다.
	 */
	private void showNotice(ArrayList<String> resultArr) {

		HashMap<String, String> map = new HashMap<String, String>();

		// The noticeid text is parsed as an integer, so "0005" becomes 5. Ids 4 and 6 set
		// isFinish, 5 and 6 relabel the button and set isMoveMarket to false or true, 5 adds a
		// second "later" button, and 2 and 3 set start.
		int flag = Integer.parseInt(resultArr.get(0));
		String message = resultArr.get(1);
		String posi = "확인";

		if (flag == 5) {
			posi = "업데이트";
			map.put("isMoveMarket", "false");
		}
		if (flag == 6) {
			posi = "업데이트";
			map.put("isMoveMarket", "true");
		}

		map.put("noticeMsg", message);
		map.put("posiBtn", posi);

		if (flag == 4 || flag == 6)
			map.put("isFinish", "true");
		if (flag == 2 || flag == 3)
			map.put("start", "true");
		if (flag == 5) {
			map.put("isChoice", "true");
			map.put("negaBtn", "나중에");
		}

		// showNotice is only called from handleMessage, so onNotice runs on the handler's thread.
		this.listener.onNotice(map);
	}

	private void handleBanner(NodeList nodeList) {
		dispatchBanner(nodeList);
	}

	private String buildUrl() {
		String url = "https://www.update-server.example/mobile/version/version_chk.asp";
		// Values are concatenated as they are: appId A1 and store 01 give
		// ?appid=A1&store=01&platform=0003, and a null field becomes the text null.
		String param = "?appid=" + this.appId + "&store=" + this.storeCode
				+ "&platform=" + this.platform;
		return url + param;
	}

	/**
	 * source_db 노드 목록을 찾는다. 없거나 version이 비어 있으면 null을 반환한다.
	 * 
	 * @param root
	 */
	private NodeList getSourceDb(Document root) {
		NodeList findVersionNode = root.getElementsByTagName("source_db");
		// Like getBanner, this tests the first version tag anywhere in the document.
		NodeList findTargetNode = root.getElementsByTagName("version");
		if (findVersionNode.getLength() == 0)
			return null;
		String targetText = findTargetNode.item(0).getTextContent();
		if (targetText.length() == 0)
			return null;
		return findVersionNode;
	}

	/**
	 * 배너 노드를 핸들러로 넘긴다.
	 * 
	 * @param bannerNodes
	 */
	private void dispatchBanner(NodeList bannerNodes) {
		try {
			banners = bannerNodes;
			// Message 2 makes the handler pass banners to onBanner.
			handler.sendEmptyMessage(2);
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<Node> getNoticeNodes(Document doc) {
		ArrayList<Node> notices = filterNotices(doc);
		ArrayList<Node> result = new ArrayList<Node>();
		if (notices != null) {
			for (int i = 0; i < noticeTypes.length; i++) {
				Node node = findNotice(noticeTypes[i], notices);
				if (node != null)
					result.add(node);
			}
		}
		// Null rather than an empty list, so processDocument skips handleNotice.
		return result.isEmpty() ? null : result;
	}

	private void complete() {
		dispatch(null, 3);
	}

	private ArrayList<Node> filterNotices(Document root) {

		ArrayList<Node> result = new ArrayList<Node>();
		NodeList findTargetNodes = root.getElementsByTagName("notice");

		if (findTargetNodes.getLength() == 0)
			return null;

		// When the SDK is below osver_min, a toast is shown and all notices are dropped;
		// checkAppVersion is not reached, so onUpdateCheck does not fire on that path.
		if (!isOsVersionOk(root)) {
			// 작업 스레드에는 Looper가 없으므로 토스트는 핸들러 스레드에서 띄운다.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.",
							Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}

		// checkAppVersion also calls onUpdateCheck on the listener directly from this worker
		// thread.
		if (!checkAppVersion(root)) { // false = 업데이트가 필요하지 않은 상황
			// 업데이트가 필요하지 않다면 5,6번이 아닌 공지사항만 반영한다.
			for (int i = 0; i < findTargetNodes.getLength(); i++) {
				Element element = (Element) findTargetNodes.item(i);
				NodeList tempNodeList = element
						.getElementsByTagName("noticeid");
				String noticeIdResult = tempNodeList.item(0).getTextContent();
				// Ids 0005 and 0006 become update prompts in showNotice, so they are dropped here;
				// an empty id passes this test, but findNotice never matches it.
				if (!noticeIdResult.equals("0005")
						&& !noticeIdResult.equals("0006")) {
					result.add(element);
				}
			}
		} else {
			// 업데이트가 필요한 상황이라면 noticeid가 있는 모든 공지사항이 유효하다.
			for (int i = 0; i < findTargetNodes.getLength(); i++) {
				Element element = (Element) findTargetNodes.item(i);
				NodeList tempNodeList = element
						.getElementsByTagName("noticeid");
				String noticeIdResult = tempNodeList.item(0).getTextContent();
				if (!noticeIdResult.equals("")) {
					result.add(element);
				}
			}
		}

		return result.size() == 0 ? null : result;
	}

	private boolean isOsVersionOk(Document root) {
		NodeList findVerNode = root.getElementsByTagName("osver_min");
		// An empty osver_min skips the check. For example, osver_min 21 on SDK 19 returns false,
		// and a non-numeric value makes parseInt throw, which ends in the parse error.
		String tmpVerResult = findVerNode.item(0).getTextContent();

		if (tmpVerResult.length() == 0)
			return true;

		int minVer = Integer.parseInt(tmpVerResult);

		if (Build.VERSION.SDK_INT < minVer)
			return false;
		else
			return true;
	}

	/**
	 * 업데이트 필요 여부를 체크한다. db 버전에 .이 있으면 앱의 versionName과 점 단위로 비교하고, 없으면
	 * versionCode와 정수로 비교한다. 앱 버전이 db 버전보다 낮을 때만 true를 리턴하며, 결과를 리스너에
	 * 넘긴다.
	 * 
	 * @param doc
	 * @return
	 */
	private boolean checkAppVersion(Document doc) {
		PackageInfo info = null;
		int intAppCode = 0, intDbCode = 0;
		String strAppCode = "", strDbCode = "";
		try {
			info = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			intAppCode = info.versionCode;
			strAppCode = info.versionName;
			NodeList tempNode = doc.getElementsByTagName("appver");
			strDbCode = tempNode.item(0).getTextContent();
			// A dot in appver selects the part-by-part comparison against versionName, where app
			// 1.9 against db 1.10 requires an update; otherwise versionCode is compared as an
			// integer, so 14 against 15 requires an update.
			if (strDbCode.contains(".")) {
				// The Version constructor rejects a versionName with anything but digits and dots,
				// which sends control to the catch below.
				Version app = new Version(strAppCode);
				Version db = new Version(strDbCode);
				if (app.compareWith(db) == -1) {
					updateRequired = true;
					this.listener.onUpdateCheck(updateRequired, strDbCode);
					return updateRequired;
				}
				if (app.compareWith(db) == 1) {
					updateRequired = false;
					this.listener.onUpdateCheck(updateRequired, strDbCode);
					return updateRequired;
				}
				if (app.compareWith(db) == 0) {
					updateRequired = false;
					this.listener.onUpdateCheck(updateRequired, strDbCode);
					return updateRequired;
				}
			} else {
				intDbCode = Integer.parseInt(strDbCode);
				if (intAppCode < intDbCode) {
					updateRequired = true;
					this.listener.onUpdateCheck(updateRequired, strDbCode);
					return updateRequired;
				}
				updateRequired = false;
				this.listener.onUpdateCheck(updateRequired, strDbCode);
				return updateRequired;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// intDbCode is still 0 unless the integer parse already ran, so a failure in the
			// dotted path gives false for any non-negative versionCode; the listener is told
			// either way.
			updateRequired = intAppCode < intDbCode;
			this.listener.onUpdateCheck(updateRequired, strDbCode);
		}
		return updateRequired;
	}

	public void check(String storeCode, String appId) {
		this.storeCode = storeCode;
		// Each call replaces the handler and thread fields and starts another fetch, and
		// overlapping runs write the same result fields.
		this.appId = appId;
		this.start();
	}

	/**
	 * A dotted numeric version compared part by part, where missing parts count as zero, so 1.2
	 * equals 1.2.0.
	 */
	public class Version implements Comparable {

		private String versionString;

		/**
		 * constructor
		 * 
		 * @param versionString
		 */
		public Version(final String versionString) {
			if (null == versionString) {
				throw new IllegalArgumentException("Version can not be null");
			}
			// Only digits joined by single dots pass, such as 1.10.3; 1.2a, .5 and 1..2 throw.
			if (!versionString.matches("[0-9]+(\\.[0-9]+)*")) {
				throw new IllegalArgumentException("Invalid version format");
			}
			this.versionString = versionString;
		}

		public int compareWith(final Version comparableVersion) {

			// compare Null
			if (null == comparableVersion) {
				// Any version ranks above null.
				return 1;
			}

			// compare version
			final String[] thisParts = getVersionString().split("\\.");
			final String[] thatParts = comparableVersion.getVersionString()
					.split("\\.");
			final int length = Math.max(thisParts.length, thatParts.length);
			for (int i = 0; i < length; i++) {
				// Parts are compared as numbers, so 1.10 is greater than 1.9 because 10 > 9; a
				// part too large for int makes parseInt throw NumberFormatException.
				int thisPart = i < thisParts.length ? Integer
						.parseInt(thisParts[i]) : 0;
				int thatPart = i < thatParts.length ? Integer
						.parseInt(thatParts[i]) : 0;
				if (thisPart < thatPart) {
					return -1;
				}
				if (thisPart > thatPart) {
					return 1;
				}
			}
			return 0;
		}

		public final String getVersionString() {
			return this.versionString;
		}

		@Override
		public int compareTo(Object o) {
			// A non-Version argument throws ClassCastException from the cast.
			return compareWith((Version) o);
		}

		@Override
		public boolean equals(Object that) {
			if (this == that) {
				return true;
			}
			if (that == null) {
				return false;
			}
			if (this.getClass() != that.getClass()) {
				return false;
			}
			// Equality follows compareWith, so 1.0 equals 1.0.0.
			return this.compareWith((Version) that) == 0;
		}

	}

	/**
	 * 작업 결과를 핸들러 스레드에서 리스너로 넘긴다.
	 */
	private class NoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case numbers match the flags used in dispatch and dispatchBanner: 0 notice, 1
			// version info, 2 banners and 3 completion.
			switch (msg.what) {
			case 0:
				showNotice(noticeResult);
				break;
			case 1:
				listener.onVersionInfo(updateInfo);
				break;
			case 2:
				listener.onBanner(banners);
				break;
			case 3:
				listener.onComplete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 버전 체크 결과를 받는 리스너.
	 */
	public interface UpdateListener {
		public void onNotice(HashMap<String, String> results);

		/**
		 * Receives the raw DOM banner nodes from the parsed document.
		 */
		public void onBanner(NodeList results);

		public void onVersionInfo(ArrayList<String> results);

		public void onComplete();

		/**
		 * Unlike the other callbacks, this is called from checkAppVersion on the worker thread,
		 * before any notice is dispatched.
		 */
		void onUpdateCheck(boolean updateRequired, String version);
	}
}
