/*
 * Tests the page entrances of QingSharedAction: remote proxy redirects, safety-url tokens, the
 * error entrance and file downloads. A redirect is checked first by its URL, then through follow,
 * which feeds its parameters to doSafetyUrl and reads the served page. settings sets the context
 * URL, file root and a free remote-call port once per class.
 */
package kd.bos.web.qing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Random;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class QingSharedPagesTest {
	/**
	 * Shared by the whole class, so each folder name under it can be created only once; newFolder
	 * throws on an existing name.
	 */
	@ClassRule
	public static final TemporaryFolder ROOT = new TemporaryFolder();
	private final QingSharedAction action = new QingSharedAction();

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("domain.contextUrl", "http://host/ctx/");
		System.setProperty("qing.file.root", ROOT.getRoot().getPath());
		// Takes a port the OS reports free and releases it, so a registry built from
		// qing.qrpc.port avoids the RMI default 1099.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("qing.qrpc.port", String.valueOf(socket.getLocalPort()));
		}
	}

	/**
	 * Adds params as name/value pairs, so an odd count fails with an index error.
	 */
	private static MockHttpServletRequest request(Lang lang, String... params) {
		RequestContext context = RequestContext.create();
		context.setTenantId("t");
		context.setAccountId("a");
		context.setLang(lang);
		MockHttpServletRequest request = new MockHttpServletRequest();
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return request;
	}

	// Follows a redirect to safetyUrl.do and answers what it serves.
	private MockHttpServletResponse follow(String url, String... extraParams) throws Exception {
		// Extra parameters go in first, and a URL parameter with a name already present is
		// skipped, so an extra appID overrides the redirect's.
		MockHttpServletRequest request = request(Lang.zh_CN, extraParams);
		// Without a '?', indexOf gives -1 and the whole string is read as the query.
		for (String param : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] nameAndValue = param.split("=");
			if (request.getParameter(nameAndValue[0]) == null)
				request.addParameter(nameAndValue[0], URLDecoder.decode(nameAndValue[1], "UTF-8"));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.doSafetyUrl(request, response);
		return response;
	}

	@Test
	public void remoteProxyRedirectsToItsPageWithTheRequestParameters() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.doRemoteProxy(request(Lang.ja_JP, "path", "http://other", "x", "1", "accountId", "A", "kdcdc", "K"), response);
		String url = response.getRedirectedUrl();
		assertTrue(url, url.startsWith("http://host/ctx/qinganalysis/safetyUrl.do?path=http%3A%2F%2Fhost%2Fctx&"));
		assertTrue(url, url.endsWith("&language=ja_JP&skin=ierp&appID=qing&kdcdc=K&x=1&accountId=A&kdcdc=K"));
		assertTrue(follow(url).getContentAsString().contains("<title>Remote proxy</title>"));

		// A path equal to the light-app publish URL redirects there. en_US shortens to en, and
		// with no kdcdc the accountId A is used.
		System.setProperty("qing.lightapp.publishurl", "http://light");
		action.doRemoteProxy(request(Lang.en_US, "path", "http://light", "skin", "dark", "accountId", "A"), response = new MockHttpServletResponse());
		url = response.getRedirectedUrl();
		assertTrue(url, url.startsWith("http://light/qinganalysis/safetyUrl.do?path=http%3A%2F%2Flight&"));
		assertTrue(url, url.contains("&language=en&skin=dark&appID=qing&kdcdc=A&"));
		// Chinese languages keep their region, unlike en_US.
		String[][] languages = { { "zh_CN", "zh_CN" }, { "zh_TW", "zh_TW" } };
		for (String[] language : languages) {
			action.doRemoteProxy(request(Lang.valueOf(language[0])), response = new MockHttpServletResponse());
			assertTrue(response.getRedirectedUrl().contains("&language=" + language[1] + "&"));
		}
	}

	@Test
	public void safetyUrlServesOnlyKnownTokensFromTheRightFolder() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.doSafetyUrl(request(Lang.zh_CN, "token", "unknown"), response);
		assertEquals("{\"errorCode\":\"invalidSafetyUrl\",\"errorMessage\":\"unknown token\"}", response.getContentAsString());
		// appIDs containing .. or a slash must still serve the error page.
		action.doErrorEntrance(request(Lang.zh_CN), response = new MockHttpServletResponse());
		String errorPage = response.getRedirectedUrl();
		assertTrue(follow(errorPage, "appID", "../qing").getContentAsString().contains("<title>Error</title>"));
		assertTrue(follow(errorPage, "appID", "a/b").getContentAsString().contains("<title>Error</title>"));
		action.doProfilerEntrance(request(Lang.zh_CN), response = new MockHttpServletResponse());
		assertTrue(follow(response.getRedirectedUrl(), "appID", "other").getContentAsString().contains("downloadHeapDumpFile.do"));
	}

	@Test
	public void errorEntranceDecodesTheMessageAndServesTheErrorPageOnBadBase64() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The Base64 errorMessage must arrive decoded and form-encoded again at the end of the
		// redirect.
		action.doErrorEntrance(request(Lang.zh_CN, "errorCode", " ", "errorMessage", "YSUyMGIlMjZj", "sPromptMessage", "p"), response);
		assertTrue(response.getRedirectedUrl().endsWith("&appID=qing&errorMessage=a+b%26c&sPromptMessage=p"));
		// %%% is not Base64, so the error page is served with status 500 instead of a redirect.
		action.doErrorEntrance(request(Lang.zh_CN, "errorCode", "7", "errorMessage", "%%%"), response = new MockHttpServletResponse());
		assertEquals(500, response.getStatus());
		assertTrue(response.getContentAsString().contains("<title>Error</title>"));
	}

	@Test
	public void downloadsSendTheFilesBytes() throws Exception {
		// (5 << 19) + 3 is 2,621,443 bytes, which is odd, so any chunked copy ends on a partial
		// chunk. Random(1) makes the bytes repeatable.
		byte[] heapDump = new byte[(5 << 19) + 3];
		new Random(1).nextBytes(heapDump);
		Files.write(ROOT.newFolder("export").toPath().resolve("heap.hprof"), heapDump);
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.downloadHeapDumpFile(request(Lang.zh_CN, "fileName", "heap.hprof"), response);
		assertArrayEquals(heapDump, response.getContentAsByteArray());
		action.downloadHeapDumpFile(request(Lang.zh_CN, "fileName", "missing.hprof"), response = new MockHttpServletResponse());
		assertEquals(500, response.getStatus());
		assertTrue(response.getContentAsString().contains("<title>Error</title>"));

		// The space in p 1.html is expected as + in the Content-Disposition file name.
		Files.write(new File(ROOT.newFolder("profiler"), "p 1.html").toPath(), "flame".getBytes());
		action.downloadAsyncProfilerFile(request(Lang.zh_CN, "fileName", "p 1.html"), response = new MockHttpServletResponse());
		assertEquals("attachment;filename=p+1.html", response.getHeader("Content-Disposition"));
		assertEquals("flame", response.getContentAsString());
	}
}
