package mobi.selraren;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Runnable that performs one server request chosen by functionCall and writes the result into the
 * screens of MobiTravel.instance.
 */
class ServerCaller implements Runnable {
	static final String BASE_URL = "http://travelguide.example/";
	static final String MOBILE_URL = BASE_URL + "J2MEService/";	// can truy cap den nhieu phuong thuc khac nhau
	static final String PHOTO_URL = BASE_URL + "Download?mode=photo&id=";	// can truy cap den 1 phuong thuc
	static final int IMAGE_SIZE_MEDIUM = 100;
	static final int IMAGE_SIZE_SMALL = 70;

	private MobiTravel	main;

	ServerCaller() {
		this.main = MobiTravel.instance;
	}

	/**
	 * Selects the request run() performs: 0 place search, 1 place info, 2 tour search, 3 tour
	 * info, 4 game data, 5 and 6 game images. The -1 default matches no case, so run() does
	 * nothing.
	 */
	public int functionCall = -1;
	int numPerPage = 10;		// So muc ket qua toi da moi lan hien thi
	/**
	 * For search results each row is id, photo id, name, with -1 as photo id meaning no photo. For
	 * game data each row is the index of the true answer, then a photo id and a title for each
	 * answer.
	 */
	String[][] resultAray;		// Mang chua cac ket qua tra ve tu server


	// bat dau viec ket noi
	public void run () {
		try {
			String name, url, result;
			switch (functionCall) {

				// The list shows a loading line until finishSearch replaces its contents.
				case 0: {		// Tim kiem do chi
					List list = (List)main.screens[main.curAppIndex][main.curFormIndex];
					list.deleteAll();
					list.append("\u0110ang t\u1ea3i ...", null);	// Dang tai danh sach do chi...

					// Spaces become underscores, as the server reads them; the rest is encoded for
					// the URL.
					name = encode(main.txfSearch_place.getString().trim().replace(' ', '_'));
					int place_type = main.chgPlaceType.getSelectedIndex() + 1;
					// One row more than a page is requested; it only tells finishSearch that a
					// next page exists. For curPage 2 this gives start=20 and num=11.
					url = MOBILE_URL + "search_place?place_type=" + place_type + "&search=" + name +
									"&start=" + main.curPage * numPerPage + "&num=" + (numPerPage + 1);
					result =readUrl(url);	// search theo ket qua tra ve
					finishSearch(result);
					break;
				}

				case 1: {		// Lay thong tin do chi
					main.itemPlaceInfo.setText("\u0110ang t\u1ea3i ...");	// Dang tai thong tin cua do chi...
					main.itemPlaceImage.setImage(null);

					// The selected row comes from the result list one form back, so resultAray
					// must still hold that search.
					int index_Place = ((List)main.screens[main.curAppIndex][main.curFormIndex -1]).getSelectedIndex();
					int place_id = Integer.parseInt(resultAray[index_Place][0]);

					// Dat lai ten cua Form
					((Form)(main.screens[main.curAppIndex][main.curFormIndex])).setTitle(resultAray[index_Place][2]);

					url = MOBILE_URL + "get_place?id=" + place_id;
					result =readUrl(url);	// search theo ket qua tra ve
					finishGetPlace(result);

					break;
				}

				case 2:{		// Tim kiem tour
					List list = (List)main.screens[main.curAppIndex][main.curFormIndex];
					list.deleteAll();
					list.append("\u0110ang t\u1ea3i ...", null);	// Dang tai tour du lich...

					String visit_place = encode(main.txfSearch_Tour.getString().trim().replace(' ', '_'));
					String start_place = encode(main.txfStartPlace_Tour.getString().trim().replace(' ', '_'));
					// The first choice sends -1 to the server.
					int num_day = main.chgNumDay.getSelectedIndex() - 1;
					int price = main.chgPrice.getSelectedIndex() - 1;
					url = MOBILE_URL + "search_tour?visit_place=" + visit_place + "&start_place=" + start_place +
									"&num_day=" + num_day + "&price=" + price +
									"&start=" + main.curPage * numPerPage + "&num=" + (numPerPage + 1);
					result =readUrl(url);	// search theo ket qua tra ve
					finishSearch(result);
					break;
				}

				case 3:{		// Lay thong tin tour du lich
					main.itemTourInfo.setText("\u0110ang t\u1ea3i ...");	// Dang tai thong tin tour du lich...

					int index_tour = ((List)main.screens[main.curAppIndex][main.curFormIndex -1]).getSelectedIndex();
					int tour_id = Integer.parseInt(resultAray[index_tour][0]);

					// Dat lai ten cua Form
					((Form)(main.screens[main.curAppIndex][main.curFormIndex])).setTitle(resultAray[index_tour][2]);

					url = MOBILE_URL + "get_tour?id=" + tour_id;
					result =readUrl(url);	// search theo ket qua tra ve
					main.itemTourInfo.setText(result);
					break;
				}

				case 4: {		// Lay du lieu cho tro choi
					int place_type_Game = main.chgPlaceType_Game.getSelectedIndex();
					url = MOBILE_URL + "get_game?num_question=" + main.numQuestion + "&place_type=" + place_type_Game;
					result =readUrl(url);	// search theo ket qua tra ve
					finishGetGame(result);
					break;
				}

				case 5:{		// Down anh guess place
					dowloadImage_GuessPlace();
					break;
				}

				case 6:{		// Down anh guess photo
					dowloadImage_GuessPhoto();
					break;
				}

			}
		}
		catch (Exception err) {
			// Any failure in a case, including a bad row index or number parse, ends up in this
			// one message.
			finishError("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i!");			// Ket noi that bai!
		}
	}

	// doc text tu mot URL
	private String readUrl(String url) throws Exception {
		HttpConnection c = (HttpConnection)Connector.open(url);
		InputStream in = null;
		try {
			in = c.openInputStream();
			// The length is -1 when the server does not send it, and then the stream is read to
			// its end.
			int totalLength = (int)c.getLength();

			// da biet do dai noi dung: doc toi da totalLength byte
			// khong biet do dai: doc tung khoi 10000 byte den het
			byte[] recv = readStream(in, totalLength > 0 ? totalLength : -1);
			return new String(recv, "utf-8");
		} finally {
			if (in != null)
				in.close();
			c.close();
		}
	}

	// ma hoa gia tri cho URL: chu, so va "-._~" giu nguyen, cac byte UTF-8 khac thanh %XX
	private static String encode(String value) throws IOException {
		byte[] bytes = value.getBytes("utf-8");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-._~".indexOf(b) >= 0)
				out.append((char)b);
			else
				out.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
		}
		return out.toString();
	}

	// doc du lieu tu stream theo tung khoi, toi da limit byte (limit < 0: doc den het)
	private static byte[] readStream(InputStream in, int limit) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[10000];
		while (limit < 0 || out.size() < limit) {
			int want = limit < 0 ? buf.length : Math.min(buf.length, limit - out.size());
			int n = in.read(buf, 0, want);
			if (n <= 0)
				break;
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// Hoan tat viec lay thong tin do chi
	private void finishGetPlace(String result){
		main.itemPlaceInfo.setText(result);

		int index_Place = ((List)main.screens[main.curAppIndex][main.curFormIndex -1]).getSelectedIndex();
		int photo_id = Integer.parseInt(resultAray[index_Place][1]);
		// A negative photo id means the place has no photo.
		if (photo_id >= 0){		// co nguon anh
			String url = PHOTO_URL + photo_id + "&size=" + IMAGE_SIZE_MEDIUM;
			main.itemPlaceImage.setImage(createImage(url));
		}

		Alert alert1= new Alert("","",null,AlertType.INFO);
		// The timeout is in milliseconds, so this alert closes almost at once.
		alert1.setTimeout(1);
		main.display.setCurrent(alert1);
	}

	// Hoan tat viec search
	private void finishSearch(String result){
		int numItem = 0;
		// One spare row holds the extra result that shows a next page exists.
		resultAray = new String[numPerPage + 1][]; // bao gom ca ket qua thua ra
		String[] lines = splitString(result, '\n');
		// Lines beyond numPerPage + 1 are ignored.
		numItem = Math.min(lines.length, resultAray.length);		// So luong ket qua tra ve
		for (int i =0; i < numItem; i++){
			String[] items = splitString(lines[i], ',');
			resultAray[i] = items;
		}


		List list = (List)main.screens[main.curAppIndex][main.curFormIndex];
		list.deleteAll();

		// Chi hien thi so luong nho nhat giua trang mac dinh va so luong tra ve
		for (int i =0; i < Math.min(numItem, numPerPage); i++)
			list.append(resultAray[i][2], null);

		if (numItem == 0)		// khong tim thay thi dien them dong chu vao
			list.append("Kh\u00f4ng t\u00ecm th\u1ea5y", null);	// khong tim thay

		// Them lenh qua trang
		list.removeCommand(main.cmdPrev);
		list.removeCommand(main.cmdNext);
		if (main.curPage > 0)
			list.addCommand(main.cmdPrev);
		// numItem is numPerPage + 1 only when the server returned the extra row.
		if (numItem == numPerPage + 1)
			list.addCommand(main.cmdNext);
	}

	// Hoan tat viec chuan bi tro choi
	private void finishGetGame(String result){
		int i;

		// Each row is replaced by the split line, so its length depends on the server text.
		resultAray = new String[main.numQuestion][1 + 2 * MobiTravel.NUM_ANSWER];
		String[] lines = splitString(result, '\n');
		// The response must hold at least numQuestion lines, each ending in '\n'.
		for (i =0; i < main.numQuestion; i++){
			String[] items = splitString(lines[i], ',');
			resultAray[i] = items;
		}

		if (main.curFormIndex == 1){		// form chuan bi tro choi
			main.showQuestion();

			// The image download runs on this same thread, after the questions are stored. From
			// here on functionCall is 5 or 6, so a later error shows an alert.
			functionCall = 5;
			run();
		}
		else if (main.curFormIndex == 2){
			functionCall = 6;
			run();
		}


	}

	// Down anh cho guess place
	private void dowloadImage_GuessPlace() throws IOException{
		int curGame = main.curQuestion;
		int trueAnswer = Integer.parseInt(resultAray[curGame][0]);
		// The photo of answer i is at 1 + 2*i, so a true answer of 2 reads column 5.
		int photo_id = Integer.parseInt(resultAray[curGame][1 + 2* trueAnswer]);
		String url = PHOTO_URL + photo_id + "&size=" + IMAGE_SIZE_MEDIUM;

		main.imageGame.setImage(null);
		main.imageGame.setImage(createImage(url));
	}

	// Down anh cho guess photo
	private void dowloadImage_GuessPhoto() throws IOException{
		SelectPhoto selectPhoto = (SelectPhoto)(main.screens[main.curAppIndex][main.curFormIndex]);

		int curGame = main.curQuestion;
		int trueAnswer = Integer.parseInt(resultAray[curGame][0]);
		// The title of answer i is at 2 + 2*i.
		selectPhoto.title = resultAray[curGame][2 + 2 * trueAnswer];

		Image sourceImage;
		for (int i =0; i < MobiTravel.NUM_ANSWER; i++){
			int photo_id = Integer.parseInt(resultAray[curGame][1 + 2* i]);

			String url = PHOTO_URL + photo_id + "&size=" + SelectPhoto.W_SIZE;

			sourceImage = createImage(url);
			// Tall images are cropped around their middle. For example, a height of 120 and an
			// H_SIZE of 80 keep rows 20 to 99.
			if (sourceImage.getHeight() > SelectPhoto.H_SIZE) {
				selectPhoto.images[i] = Image.createImage(sourceImage, 0, 
					(sourceImage.getHeight() - SelectPhoto.H_SIZE) / 2, sourceImage.getWidth(), SelectPhoto.H_SIZE, 0);
			}
			else
				selectPhoto.images[i] = sourceImage;
		}

		selectPhoto.update(SelectPhoto.PREPARE);
	}

	//ham hoan tat khi gap loi (khong the ket noi)
	private void finishError(String message){
		// The info screens show the message in place, and the other requests use an alert.
		if (functionCall == 1){
			main.itemPlaceInfo.setText(message);
		}
		else if (functionCall == 3){
			main.itemTourInfo.setText(message);
		}
		else {
			Alert alert_FinishError = new Alert("L\u1ed7i", message, null, null); // Loi
			alert_FinishError.setTimeout(Alert.FOREVER);
			alert_FinishError.setType(AlertType.ERROR);
			main.display.setCurrent(alert_FinishError);
		}
	}

	// tra ve hinh anh voi tham bien url
	private Image createImage(String url){
		HttpConnection conn = null;
		DataInputStream input = null;

		try {

			// A path starting with "/" is loaded from the application resources.
			if (url.startsWith("/"))		// hinh anh nam trong resource
				return Image.createImage(url);

			if (!url.startsWith("http:"))
				return null;

			conn = (HttpConnection) Connector.open(url);
			int status = conn.getResponseCode();
			if (status != HttpConnection.HTTP_OK)
				return null;

			int len = (int)conn.getLength();
			String type = conn.getType();
			// Only PNG and JPEG replies are used, and any other type gives null.
			if (!(type.equals("image/png") || type.equals("image/jpeg")))
				return null;

			if (len > 0) {
				input = conn.openDataInputStream();
				byte [] data = readStream(input, len);
				// Fewer bytes than announced means the reply was cut off, which also gives null.
				if (data.length < len)
					throw new EOFException();
				return Image.createImage(data, 0, len);
			}
			else
				return null;
		} catch (Exception e) {
		} finally {
			try
			{
				if (input != null)
					input.close();
				if (conn != null)
					conn.close();
			} catch (Exception ee){
			}
		}
		return null;
	}

	/**
	 * Returns only the pieces that end in ch. Text after the last ch is dropped, so every record
	 * must end with its separator. For "a,b,c" with ',' the result is {"a","b"}, and for an empty
	 * string it is an empty array.
	 */
	private String[] splitString(String result, char ch){

		//xac dinh so luong tham so
		int num = 0;
		for (int i=0; i< result.length(); i++)
			if (result.charAt(i) == ch)
				num++;

		String[] res = new String[num];
		for (int i=0; i< num; i++){
			int m = result.indexOf(ch);
			res[i] = result.substring(0, m);
			result = result.substring(m+1);
		}

		return res;
	}
}
