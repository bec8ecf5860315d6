/*
 * A static client for the app's server, built on Retrofit. init must run once before any request
 * method, because every request goes through the apiInterface it assigns. Requests take one of two
 * paths. The Callback overload returns the Call so callers can cancel it later with cancel. The
 * Listener overload folds success and failure into one (object, error) callback. The logging
 * requests are fire-and-forget and only print errors. The form fields sent to each endpoint are
 * fixed in ApiInterface.
 */
package kr.calbeza.aiplayer.movie.api;

import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.calbeza.aiplayer.movie.data.UserDAO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public abstract class API {
	/**
	 * 강의 정보 Category
	 */
	public static final String LECTURE_SPEAKING = "speaking";
	public static final String LECTURE_RECORDING = "recording";
	public static final String LECTURE_VOCABULARY = "voca";         // Vocabulary
	public static final String LECTURE_QA = "qa";                   // Q&A

	/**
	 * API Callback
	 */
	public interface Listener<R> {
		/**
		 * In the Listener path, exactly one argument is non-null: object on a successful response
		 * with a body, and error otherwise.
		 */
		void onResponse(R object, Throwable error);
	}

	/**
	 * Retrofit를 위한 API Interface
	 */
	private interface ApiInterface {
		/**
		 * API 서버 주소
		 */
		String API_BASE = "https://vendor.example";

		/**
		 * 로그인
		 */
		@FormUrlEncoded
		@POST("/app/mp/members.php")
		Call<Login> login(
				@Field("do") String mode
				, @Field("ID") String id
				, @Field("PW") String password);

		/**
		 * 학습 로그 남기기
		 */
		@FormUrlEncoded
		@POST("/app/study_log.php")
		Call<Object> logging(
				@Field("do") String mode
				, @Field("sw") String platform
				, @Field("id") String user
				, @Field("status") String status    // login or study
				, @Field("cate01") String cate01    // 대분류 제목
				, @Field("cate02") String cate02    // 콘텐츠 제목
				, @Field("cate03") String cate03    // 항상 공백
				, @Field("ip") String ipAddress
		);

		/**
		 * 강의 정보
		 */
		@FormUrlEncoded
		@POST("/app/mp/api/lecture_rec.php")
		Call<Recture> lecture(
				@Field("mb_id") String userId
				, @Field("cate_no") String category
				, @Field("list_no") String listId
				, @Field("lecture") String lecture);

		/**
		 * QA 파일 업로드
		 */
		@Multipart
		@POST("/app/mp/api/qa_upload.php")
		Call<ResponseBody> qaUpload(
				@Part("mb_id") String userId
				, @Part("cate_no") String category
				, @Part("list_no") String listId
				, @Part("data_idx") String index
				, @Part("wr_date") String date
				, @Part("mp3") RequestBody file);

		/**
		 * 카테고리 업로드
		 */
		@Multipart
		@POST("/app/mp/api/category_upload.php")
		Call<ResponseBody> categoryUpload(
				@Part("mode") String mode
				, @Part("id") String userId
				, @Part("cate_no") String cateNo
				, @Part("main_title") String mainTitle
				, @Part("sub_title") String subTitle
				, @Part("cate_color") String cateColor
				, @Part MultipartBody.Part thumbnail);
	}

	/**
	 * Retrofit API
	 */
	private static ApiInterface apiInterface;

	/**
	 * API Init
	 */
	public static void init() {
		// The base URL can be overridden with the "api.base" system property. Converters are tried
		// in order, so String and primitive bodies go to the scalars converter and everything else
		// goes to lenient Gson. The logging interceptor is set to level NONE, so it logs nothing.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("api.base", ApiInterface.API_BASE))
				.client(new OkHttpClient.Builder()
						.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
						.build())
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
				.build();

		// Until this assignment, every request method fails with a NullPointerException.
		apiInterface = retrofit.create(ApiInterface.class);
	}

	/**
	 * Retrofit's enqueue rejects a null callback, so a no-op is substituted. The Call is returned
	 * so that the caller can cancel it.
	 */
	private static <R> Call<R> enqueue(Call<R> call, Callback<R> callback) {
		// without a callback the result is ignored
		call.enqueue(callback == null ? new Callback<R>() {
			@Override
			public void onResponse(Call<R> call, Response<R> response) {
			}

			@Override
			public void onFailure(Call<R> call, Throwable e) {
			}
		} : callback);

		return call;
	}

	private static <R> void enqueue(Call<R> call, Listener<R> listener) {
		call.enqueue(new Callback<R>() {
			@Override
			public void onResponse(Call<R> call, Response<R> response) {
				if (listener != null) {
					// A 2xx response with an empty body (null body) is also reported as an error,
					// with the HTTP reason phrase as the message.
					if (response.isSuccessful() && response.body() != null) {
						listener.onResponse(response.body(), null);
					} else {
						listener.onResponse(null, new Exception(response.message()));
					}
				}
			}

			@Override
			public void onFailure(Call<R> call, Throwable e) {
				if (listener != null) {
					listener.onResponse(null, e);
				}
			}
		});
	}

	/**
	 * Call 객체 취소
	 */
	public static void cancel(Call call) {
		// Null and already canceled calls are skipped, so repeated cancels do nothing.
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
	}

	public static void cancel(Collection<Call<?>> calls) {
		if (calls != null) {
			for (Call<?> call : calls) {
				cancel(call);
			}

			// The collection is emptied after canceling so it can collect new calls, which means
			// it must be mutable.
			calls.clear();
		}
	}

	/**
	 * 로그인
	 */
	public static void login(
			String id, String password, Listener<Login> listener) {
		Call<Login> call = apiInterface.login(
				"login", id, password
		);

		enqueue(call, listener);
	}

	/**
	 * 로깅 : 로그인
	 */
	public static void loggingForLogin() {
		// A login record carries the stored user id and leaves the three category fields empty.
		// The value from getMacAddress fills the ip field.
		Call<Object> call = apiInterface.logging(
				"sw_log"
				, "mp"
				, UserDAO.getId()
				, "login"
				, ""
				, ""
				, ""
				, getMacAddress()
		);

		// Errors are only printed, and the caller is never notified.
		enqueue(call, (o, e) -> {
			if (e != null) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * 로깅 : 학습
	 */
	public static void loggingForStudy(Category category, Content content) {
		// Both category and content are dereferenced, so neither may be null.
		Call<Object> call = apiInterface.logging(
				"sw_log"
				, "mp"
				, UserDAO.getId()
				, "study"
				, category.getMainTitle()
				, content.getTitle()
				, ""
				, getMacAddress()
		);

		enqueue(call, (o, e) -> {
			if (e != null) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * 강의 정보
	 *
	 * @return Call
	 */
	public static Call<Recture> lecture(
			String userId, String category, String listId, String lecture
			, Callback<Recture> callback) {

		return enqueue(apiInterface.lecture(
				userId, category, listId, lecture
		), callback);
	}

	/**
	 * QA 파일 업로드
	 *
	 * @param userId   사용자 ID
	 * @param category 서버 컨텐츠 카테고리 번호
	 * @param listId   서버 컨텐츠 List 번호
	 * @param dataIdx  서버 컨텐츠 resouce 번호
	 * @param file     업로드 할 파일
	 */
	public static Call<ResponseBody> uploadQA(
			String userId, String category, String listId, String dataIdx
			, File file
			, Callback<ResponseBody> callback) {

		// The timestamp uses the device's default time zone and locale with the pattern yyyy-MM-dd
		// HH:mm:ss.
		String date = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		RequestBody fileBody = RequestBody.create(MediaType.parse("audio/*"), file);

		return enqueue(apiInterface.qaUpload(
				userId, category, listId, dataIdx, date, fileBody
		), callback);
	}

	/**
	 * 카테고리 업로드
	 *
	 * @return Call
	 */
	public static Call<ResponseBody> uploadCategory(
			String userId, String mainTitle, String subTitle, String cateColor
			, File thumbnail
			, Callback<ResponseBody> callback) {
		// The image goes in the part named "cate_thum". The thumbnail must not be null, because
		// its name is read here.
		MultipartBody.Part part = MultipartBody.Part.createFormData(
				"cate_thum", thumbnail.getName(), MultipartBody.create(MediaType.parse("image/*"), thumbnail)
		);

		// Retrofit skips @Part parameters whose value is null, so a create request omits the mode
		// and cate_no parts entirely.
		return enqueue(apiInterface.categoryUpload(
				null, userId, null, mainTitle, subTitle, cateColor, part
		), callback);
	}

	/**
	 * 카테고리 수정
	 *
	 * @return Call
	 */
	public static Call<ResponseBody> editCategory(
			String userId, String cateNo, String mainTitle, String subTitle, String cateColor
			, @Nullable File thumbnail
			, Callback<ResponseBody> callback) {
		MultipartBody.Part part = null;
		if (thumbnail != null) {
			part = MultipartBody.Part.createFormData(
					"cate_thum", thumbnail.getName(), MultipartBody.create(MediaType.parse("image/*"), thumbnail)
			);
		}

		// With "edit" mode, a null thumbnail means the image part is skipped, and only the text
		// fields are sent.
		return enqueue(apiInterface.categoryUpload(
				"edit", userId, cateNo, mainTitle, subTitle, cateColor, part
		), callback);
	}

	/**
	 * wlan0 인터페이스의 하드웨어(MAC) 주소, 로그의 ip 필드로 전송
	 *
	 * @return String
	 */
	private static String getMacAddress() {
		try {
			// If getNetworkInterfaces returns null, Collections.list throws, and the catch below
			// yields "".
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = networkInterface.getHardwareAddress();

					if (macBytes == null) {
						return "";
					}

					StringBuilder mac = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte is masked to its unsigned value and written in hex without
						// zero padding, so bytes 0x0A and 0xFF become "a:ff".
						mac.append(Integer.toHexString(b & 0xFF)).append(":");
					}

					// Removes the trailing colon. An empty hardware address leaves the builder
					// empty and returns "".
					if (mac.length() > 0) {
						mac.deleteCharAt(mac.length() - 1);
					}

					return mac.toString();
				}
			}
		} catch (Exception e) {
			// ignore
		}

		// Reached when no interface is named wlan0 or when enumeration throws.
		return "";
	}
}
