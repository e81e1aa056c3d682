/*
 * Tests QingSharedAction's checks and the helpers around it: the lock factory chosen at start-up,
 * licence refusals, permission replies, upload validation, message lookup and microservice
 * dispatch. Each test builds the state it needs, mostly a new RequestContext with or without a
 * user id, plus system properties.
 */
package kd.bos.web.qing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.exception.AbstractQingException;
import com.kingdee.bos.qing.common.exception.QingGPTLicenseException;
import com.kingdee.bos.qing.common.exception.QingLicenseException;
import com.kingdee.bos.qing.common.exception.QingModelerLicenseException;
import com.kingdee.bos.qing.common.exception.QingReportLicenseException;
import com.kingdee.bos.qing.common.init.QingInitializeHelper;
import com.kingdee.bos.qing.common.lock.LockFactory;

import java.io.OutputStream;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.lock.CosmicLockFactory;
import kd.bos.mservice.qingshared.common.lock.ZKLockFactory;
import kd.bos.web.qing.exception.FileUploadFailException;
import kd.bos.web.qing.i18n.Messages;
import kd.bos.web.qing.impl.QingMServiceDispatcher;
import kd.bos.web.qing.init.QingSharedWebactionsInitializeService;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class QingSharedActionTest {
	private final QingSharedAction action = new QingSharedAction();

	/**
	 * Replaces the request context with one holding only a user id, which is what turns
	 * not-registered refusals into no-licence ones below.
	 */
	static void signIn(String userId) {
		RequestContext.create().setUserId(userId);
	}

	@Test
	public void startUpRunsTheRegisteredInitializerOnceAndPicksTheLockFactory() {
		// The factory is already a ZKLockFactory before this start-up call, and the call must keep
		// that very instance.
		Object lockFactory = LockFactory.getImpl();
		assertTrue(lockFactory instanceof ZKLockFactory);
		QingInitializeHelper.initializeOnStart();
		assertSame(lockFactory, LockFactory.getImpl());
		// NACOS selects CosmicLockFactory and zookeeper selects ZKLockFactory. The property is
		// cleared so later tests start without it.
		System.setProperty("configUrl.type", "NACOS");
		new QingSharedWebactionsInitializeService().initialize();
		assertTrue(LockFactory.getImpl() instanceof CosmicLockFactory);
		System.setProperty("configUrl.type", "zookeeper");
		new QingSharedWebactionsInitializeService().initialize();
		assertTrue(LockFactory.getImpl() instanceof ZKLockFactory);
		System.clearProperty("configUrl.type");
	}

	/**
	 * assertSame demands the shared constant itself, not just an exception of the same type.
	 */
	private static void assertRefused(AbstractQingException expected, ThrowingRunnable check) {
		assertSame(expected, assertThrows(AbstractQingException.class, check));
	}

	@Test
	public void licenceRefusalsMapToNotRegisteredWithoutAUserAndToNoLicenceWithOne() {
		// With no user id each check throws its family's NotRegisteredUserException. The embedded
		// and publish checks use the general QingLicenseException one.
		RequestContext.create();
		assertRefused(QingLicenseException.NotRegisteredUserException, QingSharedAction::checkLicense);
		assertRefused(QingReportLicenseException.NotRegisteredUserException, QingSharedAction::checkQingReportLicense);
		assertRefused(QingGPTLicenseException.NotRegisteredUserException, QingSharedAction::checkQingGPTLicense);
		assertRefused(QingLicenseException.NotRegisteredUserException, () -> QingSharedAction.checkLicenseForEmbeded("bill", "page", "ctrl"));
		assertRefused(QingLicenseException.NotRegisteredUserException, () -> QingSharedAction.checkLicenseForPublish("qing", "publish"));
		signIn("1");
		assertRefused(QingLicenseException.NoLicenseException, QingSharedAction::checkLicense);
		assertRefused(QingReportLicenseException.NoLicenseException, QingSharedAction::checkQingReportLicense);
		assertRefused(QingModelerLicenseException.NoLicenseException, QingSharedAction::checkQingModelerLicense);
		assertRefused(QingGPTLicenseException.NoLicenseException, QingSharedAction::checkQingGPTLicense);
		assertRefused(QingLicenseException.NoLicenseException, () -> QingSharedAction.checkLicenseForEmbeded("bill", "page", "ctrl"));
		assertRefused(QingLicenseException.NoLicenseException, () -> QingSharedAction.checkLicenseForPush("mail", "config"));
	}

	@Test
	public void permissionChecksAnswerTrueOrWriteAnErrorResponse() throws Exception {
		// User 8 is in "7,8", so the check passes and writes nothing. The reused response then
		// holds only user 9's refusal.
		System.setProperty("qing.modeler.permittedUsers", "7,8");
		signIn("8");
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertTrue(action.checkQingModelerPermission(new MockHttpServletRequest(), response));
		assertEquals("", response.getContentAsString());
		signIn("9");
		assertFalse(action.checkQingMetricLibraryPermission(new MockHttpServletRequest(), response));
		assertEquals("{\"errorCode\":\"noPermission\",\"errorMessage\":\"\"}", response.getContentAsString());
		// With no user the refusal code is 1030002 instead of noPermission.
		RequestContext.create();
		response = new MockHttpServletResponse();
		assertFalse(action.checkQingModelerPermission(new MockHttpServletRequest(), response));
		assertEquals("{\"errorCode\":\"1030002\",\"errorMessage\":\"\"}", response.getContentAsString());
	}

	/**
	 * The content is the head bytes, but getSize reports the given size, so limits are tested
	 * without writing that many bytes.
	 */
	private static FileItem upload(String name, final long size, int... head) throws Exception {
		FileItem item = new DiskFileItem("file", null, false, name, 1024, null) {
			@Override
			public long getSize() {
				return size;
			}
		};
		try (OutputStream out = item.getOutputStream()) {
			for (int b : head)
				out.write(b);
		}
		return item;
	}

	private String rejection(FileItem item) {
		return assertThrows(FileUploadFailException.class, () -> action.checkUploadFile(item)).getMessage();
	}

	@Test
	public void checkUploadFileChecksTheSignatureTheSuffixAndTheSize() throws Exception {
		// a.PNG passes, so the suffix is matched regardless of case. PNG bytes named a.xlsx fail
		// on the extension, and an MZ header as a.exe fails as unsupported.
		action.checkUploadFile(upload("a.PNG", 10, 0x89, 'P', 'N', 'G'));
		assertTrue(rejection(upload("a.xlsx", 10, 0x89, 'P', 'N', 'G')).contains("扩展名"));
		assertTrue(rejection(upload("a.exe", 10, 'M', 'Z')).contains("暂不支持"));
		// 21L << 20 is 22,020,096 bytes (21 MiB), above the default image limit.
		assertTrue(rejection(upload("a.png", 21L << 20, 0x89, 'P', 'N', 'G')).contains("大小"));
		// An image limit of 0 refuses a 10-byte GIF. A GIF limit of 1 then lets it through, so the
		// GIF setting overrides the image one and counts units larger than bytes.
		System.setProperty("qing.uploadfile.maxsize.img", "0");
		assertTrue(rejection(upload("a.gif", 10, 'G', 'I', 'F', '8')).contains("大小"));
		System.setProperty("qing.uploadfile.maxsize.gif", "1");
		action.checkUploadFile(upload("a.gif", 10, 'G', 'I', 'F', '8'));
		System.clearProperty("qing.uploadfile.maxsize.img");
		System.clearProperty("qing.uploadfile.maxsize.gif");
	}

	@Test
	public void getMLSCreatesAMissingContextAndAnswersTheDefault() {
		// With no current context, getMLS must create a QingIntegratedContext and answer the
		// default given as its second argument.
		QingContext.setCurrent(null);
		assertEquals("agentPage", Messages.getMLS("代理页面", "agentPage", Messages.ProjectName.QING_SHARED_WEBACTIONS));
		assertTrue(QingContext.getCurrent() instanceof QingIntegratedContext);
	}

	@Test
	public void dispatchToAnUnknownAppIdThrowsKDException() {
		// An unknown app id must raise a KDException naming that id.
		assertTrue(assertThrows(KDException.class, () -> QingMServiceDispatcher.dispatch("nope", "QingService", "synDispatcher"))
				.getMessage().contains("nope"));
	}
}
