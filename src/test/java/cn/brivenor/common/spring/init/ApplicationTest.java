/*
 * Starts the whole application against a seeded MariaDB database and checks what start-up and the
 * caches do. It covers marking this instance on its site, loading only this site's parameters,
 * templates and jobs, keeping parameters readable during a reload, site lookups, and pushing a
 * template refresh to other running instances. Database writes made off the test thread are
 * awaited by polling run_ing. The properties send template output to target/velocity and fix the
 * API token and init package that the assertions expect.
 */
package cn.brivenor.common.spring.init;

import cn.brivenor.Application;
import cn.brivenor.common.spring.ServiceInfoUtil;
import cn.brivenor.entity.defaults.QuartzInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.util.StreamUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program's own start against data put into MariaDB before the context starts.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = Application.class, properties = {"system.velocity-path=target/velocity",
        "system.api-token=test-token", "system.init-package=cn.brivenor.system.cache"})
class ApplicationTest {

    // Same directory as system.velocity-path, so templates written at start-up land here.
    private static final Path VELOCITY = Paths.get("target/velocity");

    @Autowired
    private JdbcTemplate jdbc;

    // Opens a connection outside Spring, using the url, user and password keys of db.json on the
    // test classpath.
    private static Connection connect() throws Exception {
        JSONObject db = JSONObject.parseObject(StreamUtils.copyToString(
                new ClassPathResource("db.json").getInputStream(), StandardCharsets.UTF_8));
        return DriverManager.getConnection(db.getString("url"), db.getString("user"), db.getString("password"));
    }

    @BeforeAll
    static void seed() throws Exception {
        try (Connection connection = connect()) {
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("seed.sql"));
        }
        // stale.vm is planted before start-up so that a test can check that template loading
        // removes files it did not write.
        Files.createDirectories(VELOCITY);
        Files.write(VELOCITY.resolve("stale.vm"), new byte[0]);
    }

    // Polls site_info.run_ing up to 100 times, 100 ms apart (about 10 s), because the value may be
    // written after the triggering call returns; a null column or a failed predicate keeps it
    // waiting.
    private JSONArray runIng(int siteId, Predicate<JSONArray> until) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            JSONArray runIng = JSONArray.parseArray(jdbc.queryForObject("select run_ing from site_info where id=?", String.class, siteId));
            if (runIng != null && until.test(runIng)) {
                return runIng;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("run_ing of site " + siteId + " not written");
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(VELOCITY.resolve(file)), StandardCharsets.UTF_8);
    }

    @Test
    void startUpMarksThisInstanceOnItsSite() throws Exception {
        // Start-up picks the site tagged main and records this instance as the first run_ing entry
        // with the host:port, profile and status checked below; it also stores system.api-token in
        // the site row.
        assertEquals("main", SiteCache.currentSite.getTag());
        JSONObject entry = runIng(1, a -> true).getJSONObject(0);
        assertEquals(ServiceInfoUtil.getServiceUrl(), entry.getString("url"));
        assertEquals("dev", entry.getString("active"));
        assertTrue(entry.getBooleanValue("status"));
        assertEquals("test-token", jdbc.queryForObject("select api_token from site_info where id=1", String.class));

        // Running SiteCache.init again must refresh this instance's entry, shown by a newer
        // startTime, without adding a second one.
        long restart = System.currentTimeMillis();
        SiteCache.init();
        JSONArray runIng = runIng(1, a -> a.getJSONObject(0).getLongValue("startTime") >= restart);
        assertEquals(1, runIng.size());
    }

    @Test
    void startUpLoadsParametersTemplatesAndJobsOfThisSite(CapturedOutput output) throws Exception {
        // mine belongs to this site and shared holds JSON with a=1; theirs is not loaded and empty
        // has no value, so both fall back to the default.
        assertEquals("m", SystemParameterCache.getParameterValue("mine"));
        assertEquals(1, SpringUtil.getBean(SystemParameterCache.class).systemParameterToJSONObject("shared").getIntValue("a"));
        assertEquals("def", SystemParameterCache.getParameterValue("theirs", "def"));
        assertEquals("def", SystemParameterCache.getParameterValue("empty", "def"));
        // Without a default, an unknown name throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> SystemParameterCache.getParameterValue("theirs"));

        // Templates are written under their paths, nested folders included; another site's
        // template is not written, and the planted stale file is gone.
        assertEquals("<h1>主页</h1>", read("index.vm"));
        assertEquals("head", read("common/head.vm"));
        assertFalse(Files.exists(VELOCITY.resolve("theirs.vm")));
        assertFalse(Files.exists(VELOCITY.resolve("stale.vm")));

        // the jobs handed to the job manager by the start's own SystemJob.init(), before the init package runs
        String jobs = output.getAll().substring(0, output.getAll().indexOf("初始化调度信息完成"));
        // If the marker is missing, indexOf gives -1 and substring throws, which fails the test;
        // stopped jobs and other sites' jobs must not appear.
        assertTrue(jobs.contains("调度任务: mineJob"));
        assertTrue(jobs.contains("调度任务: sharedJob"));
        assertFalse(jobs.contains("调度任务: stoppedJob"));
        assertFalse(jobs.contains("调度任务: theirJob"));
    }

    @Test
    void parametersStayReadableWhileReloading() throws Exception {
        // Reloads on another thread while a second connection holds a write lock on
        // system_parameter, so the reload's select blocks.
        Thread reload = new Thread(SystemParameterCache::init);
        try (Connection lock = connect(); Statement statement = lock.createStatement()) {
            statement.execute("LOCK TABLES system_parameter WRITE");
            try {
                reload.start();
                // Counts other sessions whose running statement reads system_parameter;
                // id<>connection_id() excludes this query, whose own text contains that phrase. It
                // tries up to 100 times, 50 ms apart.
                String waiting = "select count(*) from information_schema.processlist where id<>connection_id() and info like '%from system_parameter%'";
                for (int i = 0; i < 100 && jdbc.queryForObject(waiting, Integer.class) == 0; i++) {
                    Thread.sleep(50);
                }
                // While the reload is blocked, the cache still serves the old value.
                assertEquals("m", SystemParameterCache.getParameterValue("mine"));
            } finally {
                // The lock belongs to the session, so unlocking in finally lets the reload finish
                // and join return.
                statement.execute("UNLOCK TABLES");
            }
        }
        reload.join();
        assertEquals("m", SystemParameterCache.getParameterValue("mine"));
    }

    @Test
    void initPackageLoadsTheOlderCaches() {
        // With system.init-package naming cn.brivenor.system.cache, the caches in that package are
        // expected to hold the same site and parameter after start-up.
        assertEquals("main", cn.brivenor.system.cache.SiteCache.currentSite.getTag());
        assertEquals("m", cn.brivenor.system.cache.SystemParameterCache.getParameterValue("mine"));
    }

    @Test
    void siteLookUps() {
        // Lookups by tag or id: an unknown id gives null while an unknown tag throws, and
        // parseSiteName leaves an empty slot for an unknown id, so 1,99,2 gives 主站,,分站.
        assertEquals("分站", SiteCache.getSiteInfo("other").getName());
        assertEquals("other", SiteCache.getSiteInfo(2).getTag());
        assertNull(SiteCache.getSiteInfo(99));
        assertThrows(IllegalArgumentException.class, () -> SiteCache.getSiteInfo("gone"));
        assertEquals("主站,,分站", SpringUtil.getBean(SiteCache.class).parseSiteName("1,99,2"));

        // QuartzInfo resolves its site name from the site id string, and gives null when the id
        // matches no site.
        QuartzInfo job = new QuartzInfo();
        job.setSiteId("2");
        assertEquals("分站", job.getSiteName());
        job = new QuartzInfo();
        job.setSiteId("99");
        assertNull(job.getSiteName());
    }

    @Test
    void templateRefreshTellsRunningInstancesAndRewritesFiles() throws Exception {
        // The stub server records the path and form body of each call; the list is a copy-on-write
        // list because the handler runs on the server's threads.
        List<String> calls = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                calls.add(exchange.getRequestURI().getPath() + "?" + StreamUtils.copyToString(body, StandardCharsets.UTF_8));
            }
            byte[] answer = "refreshed".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        int closedPort;
        // Binding and then closing a socket yields a loopback port with nothing listening, so
        // calls to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String running = "127.0.0.1:" + server.getAddress().getPort();
        // Site 2 gets three entries: a dev instance on the stub, a prod one, and a test one on the
        // closed port.
        JSONArray entries = new JSONArray();
        entries.add(new JSONObject().fluentPut("url", running).fluentPut("active", "dev").fluentPut("status", true));
        entries.add(new JSONObject().fluentPut("url", running + "/prod").fluentPut("active", "prod").fluentPut("status", true));
        entries.add(new JSONObject().fluentPut("url", "127.0.0.1:" + closedPort).fluentPut("active", "test").fluentPut("status", true));
        jdbc.update("update site_info set run_ing=? where id=2", entries.toString());
        try {
            // The refresh is expected to post site 2's token to the dev and test entries but not
            // the prod one; the reply is stored in msg with a refreshCaChe time, and the
            // unreachable entry gets status false.
            PageTemplateCache.refreshCaChe(3);
            JSONArray runIng = runIng(2, a -> a.getJSONObject(0).containsKey("msg") && a.getJSONObject(2).containsKey("msg"));
            assertEquals(List.of("/sys/page_cache?token=other-token"), calls);
            assertEquals("refreshed", runIng.getJSONObject(0).getString("msg"));
            assertTrue(runIng.getJSONObject(0).getLongValue("refreshCaChe") > 0);
            assertFalse(runIng.getJSONObject(1).containsKey("msg"));
            assertFalse(runIng.getJSONObject(2).getBooleanValue("status"));
        } finally {
            server.stop(0);
        }

        // The refresh without arguments rewrites the files before it returns, with HTML entities
        // turned back into characters.
        jdbc.update("update page_template set content='new &amp; fresh' where id=4");
        PageTemplateCache.refreshCaChe();
        assertEquals("new & fresh", read("news.vm"));
    }
}
