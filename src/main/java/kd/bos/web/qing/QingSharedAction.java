/*
 * Shared base for Qing web actions. It checks product licenses and modeler permissions through
 * QingMServiceDispatcher, and builds redirect URLs to static pages through the SafetyURL helper.
 * It also streams profiler files from remote nodes and checks uploads by extension, leading bytes
 * and size. License checks turn an integer code or a QingLicenseCheckResult from the license
 * service into exceptions. Permission checks turn a decoded JSON map into an error page or true.
 * The redirect entry points doRemoteProxy, doErrorEntrance and doProfilerEntrance build their
 * targets with createSafetyURL, which settles base path, app id, language, skin and account before
 * the redirect is sent.
 */
package kd.bos.web.qing;

import com.kingdee.bos.qing.common.exception.AbstractQingException;
import com.kingdee.bos.qing.common.exception.QingGPTLicenseException;
import com.kingdee.bos.qing.common.exception.QingLicenseException;
import com.kingdee.bos.qing.common.exception.QingModelerLicenseException;
import com.kingdee.bos.qing.common.exception.QingReportLicenseException;
import com.kingdee.bos.qing.common.framework.web.AbstractQingAction;
import com.kingdee.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.kingdee.bos.qing.common.init.QingInitializeHelper;
import com.kingdee.bos.qing.common.rpc.common.QRpcInvocationHandler;
import com.kingdee.bos.qing.common.rpc.common.QRpcSystemApp;
import com.kingdee.bos.qing.common.rpc.common.RemoteInvokerProxy;
import com.kingdee.bos.qing.common.session.IQingSession;
import com.kingdee.bos.qing.common.strategy.license.QingLicenseCheckResult;
import com.kingdee.bos.qing.filesystem.manager.api.IQRpcQingFileReadHandler;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;
import com.kingdee.bos.qing.util.CloseUtil;
import com.kingdee.bos.qing.util.IOUtil;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;
import com.kingdee.bos.qing.util.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.session.QingSessionImpl;
import kd.bos.session.SessionKeys;
import kd.bos.tenant.TenantInfo;
import kd.bos.url.UrlService;
import kd.bos.web.qing.exception.FileUploadFailException;
import kd.bos.web.qing.i18n.Messages;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Subclasses can override getAppID to change both the app id used for dispatching and the resource
 * folder that dispatcherToUrl reads from.
 */
public class QingSharedAction extends AbstractQingAction {
    protected static final String QING_LIGHTAPP_PUBLISHURL = "qing.lightapp.publishurl";
	/**
	 * Pages named here are always read from the "qing" resource folder by dispatcherToUrl,
	 * whatever appID the request carries.
	 */
	protected static Set<String> SHARED_HTML_SET = new HashSet<String>();
    protected static final String QINGLICENSESERVICE = "QingLicenseService";
    protected static final String UTF_8 = "utf-8";
    protected static final String ERROR_CODE = "errorCode";
    protected static final String QING_SERVICE = "QingService";
    protected static final String DATA = "data";
    protected static final String NO_PERMISSION = "noPermission";
    protected static final String QING_MODELER_APPID = "qing_modeler";
    protected static final String CHECK_QING_MODELER_PERMISSION="checkQingModelerPermission";
    protected static final String CHECK_QING_METRIC_LIBRARY_PERMISSION="checkQingMetricLibraryPermission";
    protected static final String GET_MODEL_SET_PERMISSION_PRESET = "getModelSetPermissionAndPreset";
    protected static final String QING_MODELER_SERVICE = "QingModelerService";

    static {
		// Runs once when the class is loaded, before any action method can be called on an
		// instance.
		QingInitializeHelper.initializeOnStart();
		SHARED_HTML_SET.add("qing-profiler.html");
		SHARED_HTML_SET.add("remote-proxy.html");
	}
	
	/**
	 * Asks the license service on the "qing" app for an int code: 0 returns normally, 3010002 and
	 * 3010003 throw the shared QingLicenseException instances, and any other code throws a new
	 * generic QingLicenseException.
	 */
	protected static final void checkLicense() throws AbstractQingException {
		int checkResult = (Integer)QingMServiceDispatcher.dispatch("qing", QINGLICENSESERVICE,
				"checkLicence");
		switch (checkResult) {
			case 0:
				return;
			case 3010002:
				throw QingLicenseException.NoLicenseException;
			case 3010003:
				throw QingLicenseException.NotRegisteredUserException;
			default:
				throw new QingLicenseException("check Qing Analaysis License failed");
		}
	}
	
	/**
	 * Same pattern as checkLicense but dispatched to the "qing_rpt" app, with its own two codes
	 * mapped to QingReportLicenseException instances.
	 */
	protected static final void checkQingReportLicense() throws AbstractQingException {
		int checkResult = (Integer)QingMServiceDispatcher.dispatch("qing_rpt", QINGLICENSESERVICE,
				"checkQingReportLicence");
		switch (checkResult) {
			case 0:
				return;
			case 3010005:
				throw QingReportLicenseException.NoLicenseException;
			case 3010006:
				throw QingReportLicenseException.NotRegisteredUserException;
			default:
				throw new QingReportLicenseException("check Qing Report License failed");
		}
	}
	
	/**
	 * Dispatched to the qing_modeler app; 3010013 maps to NonsupportException rather than a
	 * not-registered error as in the other checks.
	 */
	protected static final void checkQingModelerLicense() throws QingModelerLicenseException {
		int checkResult = (Integer)QingMServiceDispatcher.dispatch(QING_MODELER_APPID, QINGLICENSESERVICE,
				"checkQingModelerLicense");
		switch (checkResult) {
			case 0:
				return;
			case 3010008:
				throw QingModelerLicenseException.NoLicenseException;
			case 3010013:
				throw QingModelerLicenseException.NonsupportException;
			default:
				throw new QingModelerLicenseException("check Qing Modeler License failed");
		}
	}
	
	/**
	 * Dispatched to the "qing" app like checkLicense, but with its own two codes mapped to
	 * QingGPTLicenseException instances.
	 */
	protected static final void checkQingGPTLicense() throws AbstractQingException {
		int checkResult = (Integer)QingMServiceDispatcher.dispatch("qing", QINGLICENSESERVICE,
				"checkQingGPTLicence");
		switch (checkResult) {
			case 0:
				return;
			case 3010009:
				throw QingGPTLicenseException.NoLicenseException;
			case 3010010:
				throw QingGPTLicenseException.NotRegisteredUserException;
			default:
				throw new QingGPTLicenseException("check Qing GPT License failed");
		}
	}
	
	/**
	 * Passes the form, page and control keys through to the license service, then maps the
	 * returned code exactly as checkLicense does.
	 */
	protected static final void checkLicenseForEmbeded(String billFormId, String pageId, String ctrlKey)
			throws AbstractQingException {
		int checkResult = 
				(Integer)QingMServiceDispatcher.dispatch("qing", QINGLICENSESERVICE,
					"checkEmbeddedLicence", billFormId, pageId, ctrlKey);
		switch (checkResult) {
			case 0:
				return;
			case 3010002:
				throw QingLicenseException.NoLicenseException;
			case 3010003:
				throw QingLicenseException.NotRegisteredUserException;
			default:
				throw new QingLicenseException("check License failed");
		}
	}
	
	/**
	 * The app id is chosen by the caller, unlike the other checks; the returned result object is
	 * turned into an exception by parsePublishLicenseCheckResult.
	 */
	protected static final void checkLicenseForPublish(String appId, String publishId) throws AbstractQingException {
		QingLicenseCheckResult qingLicenseCheckResult = 
				(QingLicenseCheckResult)QingMServiceDispatcher.dispatch(
					appId, QINGLICENSESERVICE, "checkLicenseForPublish", publishId);
		parsePublishLicenseCheckResult(qingLicenseCheckResult);
	}
	
	/**
	 * Always dispatched to the "qing" app; shares the result parsing with checkLicenseForPublish.
	 */
	protected static final void checkLicenseForPush(String pushTarget, String configId) throws AbstractQingException {
		QingLicenseCheckResult qingLicenseCheckResult = (QingLicenseCheckResult)QingMServiceDispatcher.dispatch(
				"qing", QINGLICENSESERVICE, "checkLicenseForPush", pushTarget, configId);
		parsePublishLicenseCheckResult(qingLicenseCheckResult);
	}
	
	/**
	 * Returns true only when the decoded map has no errorCode and its data entry is true;
	 * otherwise handlerError has already been called with either the error code or "noPermission",
	 * so callers should stop on false.
	 */
	protected boolean checkQingModelerPermission(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap =
				handlerQingMServiceDispatcher(QING_MODELER_APPID, QING_MODELER_SERVICE, CHECK_QING_MODELER_PERMISSION);
		if (resultMap.containsKey(ERROR_CODE)) {
			handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
			return false;
		} else {
			boolean haveAuthority = (Boolean)resultMap.get(DATA);
			if (!haveAuthority) {
				handlerError(request, response, NO_PERMISSION, "");
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Identical flow to checkQingModelerPermission, differing only in the service method
	 * dispatched.
	 */
	protected boolean checkQingMetricLibraryPermission(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> resultMap =
				handlerQingMServiceDispatcher(QING_MODELER_APPID, QING_MODELER_SERVICE, CHECK_QING_METRIC_LIBRARY_PERMISSION);
		if (resultMap.containsKey(ERROR_CODE)) {
		    handlerError(request, response, resultMap.get(ERROR_CODE).toString(), "");
			return false;
		} else {
			boolean haveAuthority = (Boolean)resultMap.get(DATA);
			if (!haveAuthority) {
			    handlerError(request, response, NO_PERMISSION, "");
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Returns quietly when a license is present. Otherwise the message is treated as a possible
	 * numeric code: "3010005", for example, throws the report NoLicenseException. Any other
	 * non-null message becomes the text of a QingLicenseException with code 1030001, and a null
	 * message gives the generic failure.
	 */
	private static void parsePublishLicenseCheckResult(QingLicenseCheckResult qingLicenseCheckResult)
			throws AbstractQingException {
		if (qingLicenseCheckResult.isHasLicense())
			return;
		String msg = qingLicenseCheckResult.getMessage();
		if (msg != null) {
			if (msg.equals(String.valueOf(3010002)))
				throw QingLicenseException.NoLicenseException;
			if (msg.equals(String.valueOf(3010003)))
				throw QingLicenseException.NotRegisteredUserException;
			if (msg.equals(String.valueOf(3010005)))
				throw QingReportLicenseException.NoLicenseException;
			if (msg.equals(String.valueOf(3010006)))
				throw QingReportLicenseException.NotRegisteredUserException;
			throw new QingLicenseException(qingLicenseCheckResult.getMessage(), 1030001);
		}
		throw new QingLicenseException("check License failed");
	}
	
	/**
	 * The dispatched service must return UTF-8 JSON bytes that decode to a map. After the
	 * conversion below, callers can compare errorCode as a plain integer string, for example a
	 * decoded 3010002.0 becomes "3010002".
	 */
	protected static Map<String, Object> handlerQingMServiceDispatcher(String appID, String serviceName, String methodName, Object... paras) {
		byte[] result = (byte[]) QingMServiceDispatcher.dispatch(appID, serviceName, methodName, paras);
        String res = new String(result, Charset.forName(UTF_8));
        Map<String, Object>  resultMap = (Map<String, Object>) JsonUtil.decodeFromString(res, Map.class);
        Object errCodeObj = resultMap.get(ERROR_CODE);
		// 数字错误码在Map中被解析成了double，需转回整数字符串
        if (errCodeObj instanceof Double) {
            String errorCode = String.valueOf(((Double)errCodeObj).intValue());
            resultMap.put(ERROR_CODE, errorCode);
        }
		return resultMap;
	}
	
	public void doPolling(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The global session id of the current request context is wrapped in a QingSessionImpl so
		// the shared polling logic sees the platform session.
		String sessionId = RequestContext.get().getGlobalSessionId();
		AbstractQingAction.protectedDoPolling(request, new QingSessionImpl(sessionId), new QingIntegratedContext(), response);
	}
	
	/**
	 * Redirects to the remote proxy page, carrying every request parameter except "path" onto the
	 * target URL.
	 */
	public void doRemoteProxy(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ISafetyURL safetyURL = createSafetyURL(request,
				Messages.getMLS(new QingIntegratedContext(), "代理页面", "agentPage", Messages.ProjectName.QING_SHARED_WEBACTIONS), "remote-proxy.html");
	
		@SuppressWarnings("unchecked")
		Enumeration<String> parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String parameterName = parameterNames.nextElement();
			String parameterValue = request.getParameter(parameterName);
			// "path" is skipped because createSafetyURL already decided the base path, and accepts
			// a request path only when it equals the published light-app URL.
			if (!"path".equals(parameterName))
				safetyURL.appendParamToUrl(parameterName,parameterValue);
		}
		safetyURL.sendRedirect(response);
	}
	
	public void doSafetyUrl(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Only IOException is caught here; other exceptions propagate to the caller.
			super.protectedSafetyUrl(request, response, new QingIntegratedContext());
		} catch (IOException e) {
			handlerException(request, response, e);
		}
	}
	
	/**
	 * Rebuilds the error page URL from request parameters; errorCode is forwarded only when not
	 * blank, the others whenever present, and any failure is routed to handlerException.
	 */
	public void doErrorEntrance(HttpServletRequest request, HttpServletResponse response) {
		try {
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			String errorCode=request.getParameter("errorCode");
			String errorMessage=request.getParameter("errorMessage");
			String sPromptMessage=request.getParameter("sPromptMessage");
			String sDetailMessage=request.getParameter("sDetailMessage");
			String sExhibitScene=request.getParameter("sExhibitScene");
			ISafetyURL safetyURL=createSafetyURL(request,
					Messages.getMLS(new QingIntegratedContext(), "错误提示页面", "errorPage", Messages.ProjectName.QING_SHARED_WEBACTIONS), "error.html");
			if(StringUtils.isNotBlank(errorCode))
				safetyURL.appendParamToUrl("errorCode", errorCode);
			if(errorMessage!=null) {
				// errorMessage arrives Base64-encoded and then URL-encoded inside that, so it is
				// decoded in this order before being re-added to the redirect URL.
				errorMessage = StringUtils.decodeBase64ToString(errorMessage);
				errorMessage = URLDecoder.decode(errorMessage, UTF_8);
				safetyURL.appendParamToUrl("errorMessage", errorMessage);
			}
			if(sPromptMessage!=null)
				safetyURL.appendParamToUrl("sPromptMessage", sPromptMessage);
			if(sDetailMessage!=null)
				safetyURL.appendParamToUrl("sDetailMessage", sDetailMessage);
			if(sExhibitScene!=null)
				safetyURL.appendParamToUrl("sExhibitScene", sExhibitScene);
			safetyURL.sendRedirect(response);
		}catch (Throwable e) {
			handlerException(request, response, e);
		}
	}
	
	/**
	 * Failures here use the closable error handler instead of the plain one used by
	 * doErrorEntrance.
	 */
	public void doProfilerEntrance(HttpServletRequest request, HttpServletResponse response) {
		try {
			ISafetyURL safetyURL = createSafetyURL(request,
					Messages.getMLS(new QingIntegratedContext(), "性能监控器", "performanceMonitor", Messages.ProjectName.QING_SHARED_WEBACTIONS), "qing-profiler.html");
			safetyURL.sendRedirect(response);
		}catch (Throwable e) {
			handlerExceptionForClosable(request, response, e);
		}
	}
	
	/**
	 * Asks the profile service to prepare a reader for the named export file, connects to the node
	 * it names over QRpc, and streams the file to the response in chunks.
	 */
	public void downloadHeapDumpFile(HttpServletRequest request, HttpServletResponse response) {
		String fileName = request.getParameter("fileName");
		Map<String, String> params = new HashMap<String, String>();
		params.put("fileName", fileName);
		params.put("qingTempFileType", QingTempFileType.EXPORT.getSubFolder());
		RemoteInvokerProxy invokerProxy = null;
		IQRpcQingFileReadHandler fileReader = null;
		ServletOutputStream outputStream = null;
		try {
			byte[] results = (byte[])QingWebRequestDispatcher.synDispatcher(
				new QingIntegratedContext(), getAppID(), "/qingshared/profile.do", "prepareFileReadHandler", 
				new Object[] { params });
			String url = new String(results, Charset.forName(UTF_8));
			// The service answers with "ip:port/invokerId"; anything that does not split on "/"
			// into exactly two parts is rejected before a connection is attempted.
			String[] detail = url.split("/");
			if (detail.length != 2)
				throw new RuntimeException("prepare file read handler failed,illegal url:" + url);
			String ipAndPort = detail[0];
			String invokerId = detail[1];
			String ip = ipAndPort.split(":")[0];
			String port = ipAndPort.split(":")[1];
			// The invoker proxy and the dynamic IQRpcQingFileReadHandler built on it both hold
			// remote resources, which is why they are closed in the finally block below.
			invokerProxy = new RemoteInvokerProxy(QRpcSystemApp.Qing, invokerId, ip, Integer.parseInt(port), true);
			fileReader = (IQRpcQingFileReadHandler)Proxy.newProxyInstance(getClass().getClassLoader(), 
				new Class[] { IQRpcQingFileReadHandler.class }, 
				new QRpcInvocationHandler(invokerProxy, 15000L));
			// One read asks for 1048576 bytes (1024 * 1024).
			int fetchSize = 1048576;
			try {
				// URL-encoding keeps non-ASCII names usable in the Content-Disposition header; if
				// encoding fails, the current time in milliseconds becomes the file name.
				fileName = URLEncoder.encode(fileName, UTF_8);
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(e.getMessage(),e);
				fileName = System.currentTimeMillis() + "";
			}
			response.setHeader("Content-Type", "application/octet-stream");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			outputStream = response.getOutputStream();
			// Stops on a null or empty chunk, or after a short chunk: a 2.5 MiB file is sent as 1
			// MiB, 1 MiB, then 0.5 MiB and the loop ends without a further remote call.
			while (true) {
				byte[] datas = fileReader.readNext(fetchSize);
				if (null == datas || datas.length <= 0)
					break; 
				outputStream.write(datas);
				outputStream.flush();
				if (datas.length < fetchSize)
					break; 
			} 
		} catch (Exception e) {
			handlerException(request, response, e);
		} finally {
			CloseUtil.close(outputStream);
			if (null != fileReader)
				fileReader.close(); 
			if (null != invokerProxy)
				invokerProxy.close(); 
		} 
	}
	
	/**
	 * Unlike downloadHeapDumpFile, the whole file comes back from one synchronous dispatch as a
	 * single byte array, so it is held in memory before being written.
	 */
	public void downloadAsyncProfilerFile(HttpServletRequest request, HttpServletResponse response) {
		try {
			String fileName = request.getParameter("fileName");
			Map<String, String> params = new HashMap<String, String>();
			params.put("fileName", fileName);
			byte[] results = (byte[])QingWebRequestDispatcher.synDispatcher(
				new QingIntegratedContext(), 
				getAppID(), "/qingshared/profile.do", 
				"downloadAsyncProfilerFile", new Object[] { params });
			try {
				fileName = URLEncoder.encode(fileName, UTF_8);
			} catch (UnsupportedEncodingException e) {
				LogUtil.error(e.getMessage(),e);
				fileName = System.currentTimeMillis() + "";
			}
			response.setHeader("Content-Type", "application/octet-stream");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			// Each getOutputStream call returns the same response stream, so the write, flush and
			// close act on one stream.
			response.getOutputStream().write(results);
			response.getOutputStream().flush();
			response.getOutputStream().close();
		} catch (Throwable e) {
			handlerExceptionForClosable(request, response, e);
		} 
	}
	
	/**
	 * 检查文件后缀名与文件类型是否一致，不一致或者上传的文件不在支持的文件类型中，打回前端，并传回错误信息。
	 */
	public void checkUploadFile(FileItem fileItem) throws FileUploadException, IOException, FileUploadFailException {
		// Maps each accepted extension to the hex text its leading bytes must contain; an empty
		// value means the extension is accepted without a byte check.
		Map<String,String> fileFormat = new HashMap<>(64);
		// Shared by every zip-based extension in the map, so those types cannot be told apart by
		// their leading bytes.
		String baseZipHead = "504B0304";
		fileFormat.put("png","89504E47");
        fileFormat.put("jpg","FFD8FF");
        fileFormat.put("jpeg","FFD8FF");
        fileFormat.put("bmp","424D");
        fileFormat.put("gif","47494638");
        fileFormat.put("csv","");
        fileFormat.put("txt","");
        fileFormat.put("xls","D0CF11");
        fileFormat.put("xlsx",baseZipHead);
        fileFormat.put("xml","");
        fileFormat.put("accdb","");
        fileFormat.put("mdb","");
        fileFormat.put("db","");
        fileFormat.put("qing-pkg",baseZipHead);
        fileFormat.put("qing-theme-pkg",baseZipHead);
        fileFormat.put("qing-macro",baseZipHead);
        fileFormat.put("qhf",baseZipHead);
        fileFormat.put("qing-map",baseZipHead);
        fileFormat.put("qing-pic",baseZipHead);
        fileFormat.put("qing-font",baseZipHead);
		fileFormat.put("qing-rpt",baseZipHead);
        fileFormat.put("kds","236B6473");
        fileFormat.put("kdsql","");
		fileFormat.put("qing-md",baseZipHead);
		fileFormat.put("qing-mds",baseZipHead);
		fileFormat.put("ttf","00100000");
		fileFormat.put("ttc","74746366");
		fileFormat.put("otf","4F54544F");
		fileFormat.put("woff","774F4646");
		fileFormat.put("woff2","774F4632");

		// These sets decide the size category below; every key in fileFormat except qhf falls into
		// exactly one of them.
		Set<String> imgSet = new HashSet<>(Arrays.asList("jpg","jpeg","png","bmp","gif"));
		Set<String> flatFileSet = new HashSet<>(Arrays.asList("csv","txt","xls","xlsx","xml"));
		Set<String> dbFileSet = new HashSet<>(Arrays.asList("accdb","mdb","db"));
		Set<String> importSet = new HashSet<>(Arrays.asList("qing-pkg","qing-pic","qing-theme-pkg","qing-macro",
				"qing-map","qing-rpt","kds","kdsql","qing-md","qing-mds","qing-font"));
		Set<String> fontSet = new HashSet<>(Arrays.asList("ttf","otf","ttc","woff","woff2"));
		//特殊处理不限文件大小限制的文件类型
		Set<String> ignoreSizeLimit = new HashSet<>(Collections.singletonList("qhf"));

		boolean accepted = false;

		// Takes the text after the last dot; a name without a dot makes the whole name the suffix,
		// which then has to match a key to be accepted.
		String suffix = fileItem.getName().substring(fileItem.getName().lastIndexOf(".")+1);
		suffix = suffix.toLowerCase();
		if(fileFormat.containsKey(suffix)) {
			InputStream inputStream = fileItem.getInputStream();

			// Only the first eight bytes are read; positions a short file does not fill stay zero
			// and appear as "00" in the hex text.
			byte[] b = new byte[8];
			try {
				inputStream.read(b, 0, b.length);
			} finally {
				CloseUtil.close(inputStream);
			}
			// The buffer always has length 8, so the helper does not return null here; the null
			// check only guards its contract.
			String hexString = bytesToHexString(b);
			if (hexString != null) {
				String fileStart = hexString.toUpperCase();
				// For image extensions any image header is enough, so a file named .jpg that
				// starts with a png header is still accepted.
				if (imgSet.contains(suffix)) {
					//图片后缀只要文件头匹配任一图片格式即可通过
					for (String imgType : imgSet) {
						if (fileStart.contains(fileFormat.get(imgType))) {
							accepted = true;
							break;
						}
					}
				} else {
					String fileHeader = fileFormat.get(suffix);
					// A non-empty header must appear somewhere in the 16-character hex text of the
					// first eight bytes.
					if (!fileHeader.isEmpty()) {
						if (fileStart.contains(fileHeader)) {
							accepted = true;
						}
					} else {
						//可能是扩展类文件，后缀无法确定格式类型，此时直接放过
						accepted = true;
					}
				}
			}
			if (!accepted) {
				throw new FileUploadFailException(Messages.getMLS(new QingIntegratedContext(),
						"incorrectFile", "上传文件的格式与文件扩展名指定的格式不一致，请检查文件。",
						Messages.ProjectName.QING_SHARED_WEBACTIONS)
				);
			}

			// qhf files skip the size check entirely once their leading bytes have matched.
			if (ignoreSizeLimit.contains(suffix)) {
				return;
			}
			//确定文件所属大类，用于读取大小限制配置项
			String generalCategory = "";
			if (imgSet.contains(suffix)) {
				generalCategory = "img";
			} else if (flatFileSet.contains(suffix)) {
				generalCategory = "flatfile";
			} else if (dbFileSet.contains(suffix)) {
				generalCategory = "dbfile";
			} else if (importSet.contains(suffix)) {
				generalCategory = "import";
			} else if (fontSet.contains(suffix)) {
				generalCategory = "fontfile";
			}

			accepted = checkFileSize(suffix, fileItem.getSize(), generalCategory);
			//超出大小限制
			if (!accepted) {
				throw new FileUploadFailException(Messages.getMLS(new QingIntegratedContext(),"exceedMaxFileSize",
						"上传文件超出大小限制，请检查文件大小配置项。", Messages.ProjectName.QING_SHARED_WEBACTIONS));
			}
		}else{
			// Raised for any extension absent from fileFormat, before the file content is opened.
			throw new FileUploadFailException(Messages.getMLS(new QingIntegratedContext(),
					"notSupportFileType", "暂不支持此类型的文件。", Messages.ProjectName.QING_SHARED_WEBACTIONS
			));
		}
	}

	/**
	 * A request "path" is used only when it equals the qing.lightapp.publishurl system property;
	 * any other value is dropped and the domain context URL is used instead.
	 */
	protected final ISafetyURL createSafetyURL(HttpServletRequest request, String title, String targetURL) {
        String path = null;
        String oldPath = request.getParameter("path");
        if (StringUtils.isNotBlank(oldPath) && oldPath.equals(System.getProperty(QING_LIGHTAPP_PUBLISHURL)))
            path = oldPath;
        return createSafetyURL(request, title, targetURL, path);
    }

	/**
	 * Applies the same path rule as the three-argument createSafetyURL and produces the same
	 * result.
	 */
	protected final ISafetyURL createSafetyURLWithRelativePath(HttpServletRequest request, String title, String targetURL) {
		String path = null;
		String oldPath = request.getParameter("path");
		if (StringUtils.isNotBlank(oldPath) && oldPath.equals(System.getProperty(QING_LIGHTAPP_PUBLISHURL)))
			path = oldPath;
		return createSafetyURL(request, title, targetURL, path);
	}

	/**
	 * The app id comes from the request or falls back to getAppID, and the same value is both
	 * passed to SafetyURL and appended as a parameter.
	 */
	protected ISafetyURL createSafetyURL(HttpServletRequest request, String title, String targetURL, String path) {
		String cdnUrl = System.getProperty("CDNURL");
		// The configured flat-file size limit is passed to the page as flatFileSize.
		String fileSize = System.getProperty("qing.uploadfile.maxsize.flatfile");
		String pageId = request.getParameter("pageId");
		String appID = request.getParameter("appID");
		appID = StringUtils.isEmpty(appID) ? getAppID(): appID;
		ISafetyURL safetyURL = new AbstractQingAction.SafetyURL(new QingIntegratedContext(), 
				appID, title, 
				createQingURL(path, pageId, "/qinganalysis/safetyUrl.do"), targetURL);
		safetyURL.appendParamToUrl("language", getLocale());
		String skin = request.getParameter("skin");
		// Requests without a skin parameter get "ierp".
		if (skin == null)
			skin = "ierp";
		// The account id is read from "kdcdc" first and from "accountId" only when kdcdc is
		// absent, and is always sent on as kdcdc.
		String accountId = request.getParameter("kdcdc");
		if (accountId == null)
			accountId = request.getParameter("accountId");
		safetyURL.appendParamToUrl("skin", skin);
		safetyURL.appendParamToUrl("appID", appID);
		safetyURL.appendParamToUrl("cdnUrl", cdnUrl);
		safetyURL.appendParamToUrl("flatFileSize", fileSize);
		safetyURL.appendParamToUrl("kdcdc", accountId);
		return safetyURL;
	}

	@SuppressWarnings("serial")
	private static final Set<Locale> SUPPORTED = new HashSet<Locale>() {
		private void addLocale(Locale locale) {
			add(locale);
		}
		{
			addLocale(Locale.SIMPLIFIED_CHINESE);
			addLocale(Locale.TRADITIONAL_CHINESE);
			addLocale(Locale.ENGLISH);
		}
	};
	
	/**
	 * A supported locale returns its toString form, for example zh_CN; Locale.US is reduced to
	 * "en"; any other locale returns the name of the request's language value.
	 */
	private static String getLocale(){
		RequestContext rc = RequestContext.get();
		Locale langLocale = rc.getLang().getLocale();
		if(SUPPORTED.contains(langLocale))
			return langLocale.toString();
		if(Locale.US.equals(langLocale))
			return Locale.ENGLISH.toString();
		return rc.getLang().name();
	}
	
	protected String getAppID() {
		return "qing";
	}
	
	/**
	 * A blank path is replaced by the domain context URL with a trailing "/" removed, so appending
	 * baseURL, which begins with "/", does not produce a double slash.
	 */
	private static String createQingURL(String path, String pageId, String baseURL) {
		if (StringUtils.isBlank(path)) {
			path = UrlService.getDomainContextUrl();
			if (path.endsWith("/"))
				path = path.substring(0, path.lastIndexOf('/'));
		} 
		String sURL = path + baseURL;
		// The resolved path, page id and session cookie name travel as query parameters on the
		// safety URL.
		sURL = URLUtil.appendParamToUrl(sURL, "path", path);
		sURL = URLUtil.appendParamToUrl(sURL, "pageId", pageId);
		sURL = URLUtil.appendParamToUrl(sURL, "cookieName", getCookieName());
		return sURL;
	}

	/**
	 * Copies a bundled page from the classpath under "/web/<appID>/" straight into the response.
	 */
	protected final void dispatcherToUrl(HttpServletRequest request, HttpServletResponse response, String targetUrl) throws IOException {
		response.setContentType("text/html;charset=UTF-8");
		String appID = request.getParameter("appID");
		// Shared pages always come from the "qing" folder; otherwise a request appID is used only
		// if it is a single path segment, else getAppID is used, which keeps the resource path
		// inside one folder under "/web/".
		if(SHARED_HTML_SET.contains(targetUrl))
			appID = "qing";
		else if (!isSinglePathSegment(appID))
			appID = getAppID();
		InputStream inputStream = QingSharedAction.class.getResourceAsStream("/web/" + appID + "/" + targetUrl);
		OutputStream outputStream = response.getOutputStream();
		try {
			IOUtil.copy(inputStream, outputStream);
		} finally {
			CloseUtil.close(inputStream, outputStream);
		} 
	}

	/**
	 * True only for a non-blank name with no "/" or "\", no "..", no ":" and no NUL character.
	 */
	private static boolean isSinglePathSegment(String name) {
		return StringUtils.isNotBlank(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.contains("..") && name.indexOf(':') < 0 && name.indexOf('\0') < 0;
	}

	protected final String getQingClosableErrorUrl() {
		return "closeable-error.html";
	}

	protected final String getQingErrorUrl() {
		return "error.html";
	}

	protected final IQingSession getQingSession(HttpServletRequest request) {
		return null;
	}

	/**
	 * Builds the cookie session key from tenant and account; if that throws, it logs and falls
	 * back to the key built from the tenant id alone.
	 */
	private static String getCookieName() {
		RequestContext rc = RequestContext.get();
		TenantInfo tenantInfo = AccountUtils.getTenantByid(rc.getTenantId());
		try {
			return SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId(), rc.getAccountId());
		} catch (Throwable e) {
			LogUtil.error(e);
			return SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId());
		} 
	}

	/*
		检查文件大小是否超出对应文件配置项的限制
		如果suffix（如excel等）配置项不存在且generalCategory（flatfile等）存在，以generalCategory为准
		如果以上两个配置项都不存在，使用默认的文件大小限制值
	*/
	private boolean checkFileSize(String suffix, float sizeByte, String generalCategory) {
		// Sizes are compared in megabytes: bytes divided by 1024 * 1024.
		boolean isLegalSize = false;
		String prefix = "qing.uploadfile.maxsize.";
		String prefixByCategory = "qing.uploadfile.defaultmaxsize";
		Map<String, String> defaultSizeLimitMap = new HashMap<>();
		defaultSizeLimitMap.put(prefixByCategory+"img", "20");
		defaultSizeLimitMap.put(prefixByCategory+"flatfile", "100");
		defaultSizeLimitMap.put(prefixByCategory+"dbfile", "100");
		defaultSizeLimitMap.put(prefixByCategory+"import", "100");
		defaultSizeLimitMap.put(prefixByCategory+"fontfile", "100");

		// The suffix key, for example qing.uploadfile.maxsize.xlsx, wins over the category key,
		// for example qing.uploadfile.maxsize.flatfile; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		String fileSizeLimit = System.getProperty(prefix + suffix);
		String fileSizeLimitByCategory = System.getProperty(prefix + generalCategory);
		if (fileSizeLimit != null) {
			int sizeLimit = Integer.parseInt(fileSizeLimit);
			// The comparison is inclusive, so a file exactly at the limit passes.
			if (sizeByte / (1024 * 1024) <= sizeLimit) {
				isLegalSize = true;
			}
		} else if (fileSizeLimitByCategory != null) {
			int sizeLimit = Integer.parseInt(fileSizeLimitByCategory);
			if (sizeByte / (1024 * 1024) <= sizeLimit) {
				isLegalSize = true;
			}
		} else {
			// Default keys join the prefix and category without a dot. A 25 MB image, 26214400
			// bytes, gives 25.0, which exceeds the img default of 20, so the result is false.
			String defaultSizeLimit = defaultSizeLimitMap.get(prefixByCategory+generalCategory);
			int sizeLimit = Integer.parseInt(defaultSizeLimit);
			if (sizeByte / (1024 * 1024) <= sizeLimit) {
				isLegalSize = true;
			}
		}
		return isLegalSize;
	}

	/**
	 * Returns null only for a null or empty array; otherwise two lowercase hex digits per byte,
	 * which checkUploadFile uppercases before matching.
	 */
	private static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns signed bytes into 0 to 255, so a byte of -1 becomes "ff"
			// instead of a negative value.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Values below 16 give one digit, so a leading 0 is added, for example 10 becomes
			// "0a", to keep each byte two characters wide.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

}
