/*
 * Times each phase of a single OkHttp call and records the results in a NetworkLogModel. FACTORY
 * builds one instance per call and collects extra per-call listeners from the statically
 * registered factories. OkHttp then invokes the overridden callbacks in phase order, each storing
 * a System.nanoTime reading and turning differences from earlier readings into millisecond
 * strings. callEnd or callFailed closes the record: it computes cost and total, may feed an
 * RttSample to IkNetQualityEvaluator, copies the evaluator's scores into the model and hands the
 * model to NetworkQualityReporter. Most callbacks also forward their event to the extra listeners.
 */
package app.network.metrics;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.network.quality.track.NetworkLogModel;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;

import netquality.model.NetQualityScore;
import netquality.model.RttSample;
import g.y.c.k.a.listener.EventListener;
import g.y.c.k.a.predicate.PairPredicate;
import g.y.c.k.a.proxy.ExidGenerator;
import g.y.c.k.a.proxy.ProxyDetector;
import g.y.c.k.a.quality.NetworkQualityReporter;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class NetworkMetricsEventListener extends okhttp3.EventListener {

    /**
     * Shared by every call. create reads it when a call is created, so a factory registered or
     * removed later affects only calls created afterwards. The copy-on-write list lets create
     * iterate a snapshot while other threads add or remove entries.
     */
    public static CopyOnWriteArrayList<EventListener.ListenerFactory> listenerFactories = new CopyOnWriteArrayList<>();

    public static final okhttp3.EventListener.Factory FACTORY = new okhttp3.EventListener.Factory() {
        // Per-factory counter starting at 1; getAndIncrement hands out 1, 2, 3 and so on to
        // successive calls.
        public final AtomicLong callIds = new AtomicLong(1L);

        // Builds the listener for one call. Null factories are skipped and factories returning
        // null add nothing, so the list built here holds no null entries. The request URL is
        // captured now, before callStart runs.
        @Override
        public okhttp3.EventListener create(Call call) {
            NetworkQualityReporter.getInstance().registerBackgroundListener();
            long callId = this.callIds.getAndIncrement();
            ArrayList<EventListener> listeners = new ArrayList<>();

            for (EventListener.ListenerFactory factory : (CopyOnWriteArrayList<EventListener.ListenerFactory>) NetworkMetricsEventListener.getListenerFactories()) {
                EventListener listener = null;
                if (factory != null) {
                    listener = factory.create(call);
                }
                if (listener != null) {
                    listeners.add(listener);

                }

            }

            return new NetworkMetricsEventListener(callId, call.request().url(), System.nanoTime(), listeners);
        }
    };
    /**
     * The long fields below hold System.nanoTime readings. A field stays 0 when its event never
     * fired for this call, for example the DNS and connect fields on a pooled connection.
     */
    public long callStartNanos;
    /**
     * One model per listener instance, filled in field by field as events arrive and handed off at
     * callEnd or callFailed.
     */
    public NetworkLogModel logModel = new NetworkLogModel();
    public long callEndNanos;
    public long dnsStartNanos;
    public long dnsEndNanos;
    public long connectStartNanos;
    public long connectEndNanos;
    public long connectFailedNanos;
    /**
     * Set only by connectStart, so it is true when this call opened a new connection and false
     * when it reused a pooled one. callEnd and callFailed choose their cost base from it.
     */
    public boolean connectStarted;
    public long secureConnectStartNanos;
    public long secureConnectEndNanos;
    public long requestHeadersStartNanos;
    public long requestBodyEndNanos;
    public long responseHeadersStartNanos;
    public long responseHeadersEndNanos;
    public long responseBodyEndNanos;
    public long callFailedNanos;
    public Uri uri;
    public ArrayList<EventListener> listeners;

    /**
     * Parses the URL into a Uri and fills host, path, scheme and fetchStart through
     * initRequestInfo; the callStartNanos field is written later by callStart.
     */
    public NetworkMetricsEventListener(long callId, HttpUrl url, long callStartNanos, ArrayList<EventListener> listeners) {
        this.uri = Uri.parse(url.toString());

        this.listeners = listeners;
        initRequestInfo();
    }


    /**
     * Takes effect only for calls created after this returns, because each call's listener list is
     * built once in FACTORY.create.
     */
    public static void registerListenerFactory(EventListener.ListenerFactory factory) {
        listenerFactories.add(factory);
    }

    public static void unregisterListenerFactory(EventListener.ListenerFactory factory) {
        listenerFactories.remove(factory);
    }

    /**
     * Returns the live shared list as a raw type, which FACTORY.create casts back.
     */
    public static CopyOnWriteArrayList getListenerFactories() {
        return listenerFactories;
    }

    /**
     * Optional host/IP predicate shared by all calls; while it is null, connectionAcquired records
     * dnsOptimize as "-1".
     */
    public static PairPredicate dnsOptimizer;

    public static void setDnsOptimizer(PairPredicate optimizer) {
        dnsOptimizer = optimizer;
    }

    /**
     * Records the request method and the start time that task and total are measured from.
     * Forwarding here and in the other callbacks stops at the first null entry, so any listeners
     * after it miss that event.
     */
    @Override
    public void callStart(Call call) {
        super.callStart(call);
        this.callStartNanos = System.nanoTime();
        logModel.reqMethod = call.request().method();
        logEvent("callStart");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onCallStart(call);
            }
        }
    }


    /**
     * block is the gap between the end of a fresh connect and the first header write, and is set
     * only when connectStart fired. task is set here only if neither dnsStart nor connectStart set
     * it, as on a pooled connection: with callStart at 0 and this event at 2.5 ms, task becomes
     * "2.500".
     */
    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        this.requestHeadersStartNanos = System.nanoTime();
        if (this.connectStarted) {
            long blockNanos = this.requestHeadersStartNanos - this.connectEndNanos;
            this.logModel.block = formatCost(blockNanos);
        }

        if (TextUtils.isEmpty(this.logModel.task)) {
            long taskNanos = this.requestHeadersStartNanos - this.callStartNanos;
            this.logModel.task = formatCost(taskNanos);
        }

        this.logModel.reqStart = String.valueOf(System.currentTimeMillis());
        logEvent("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request headers) {
        super.requestHeadersEnd(call, headers);
        System.nanoTime();
        logEvent("requestHeadersEnd");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onRequestHeaders(call, headers);
            }
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        System.nanoTime();
        logEvent("requestBodyStart");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onRequestBodyStart(call);
            }
        }
    }


    /**
     * reqCost spans from header write start to body end. OkHttp fires the request body events only
     * when the request has a body, so a bodiless request never sets reqCost or totalBytesSent
     * here.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        this.requestBodyEndNanos = System.nanoTime();
        long reqCostNanos = this.requestBodyEndNanos - this.requestHeadersStartNanos;
        this.logModel.reqCost = formatCost(reqCostNanos);
        this.logModel.totalBytesSent = String.valueOf(byteCount);
        logEvent("requestBodyEnd");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onRequestBytes(call, byteCount);
            }
        }
    }

    /**
     * This timestamp is the base of resCost in responseBodyEnd.
     */
    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        this.responseHeadersStartNanos = System.nanoTime();
        logEvent("responseHeadersStart");
    }

    /**
     * reqTime and respTime are the response's wall-clock send and receive milliseconds. respSize
     * comes from Content-Length and is null when that header is absent, which later makes callEnd
     * skip its RTT sample. exid combines the path, the tracker uid (empty without a config), the
     * xid query parameter and reqTime. A failure there is printed and leaves exid unset without
     * stopping the callback.
     */
    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        this.responseHeadersEndNanos = System.nanoTime();
        long reqTime = response.sentRequestAtMillis();
        long respTime = response.receivedResponseAtMillis();
        this.logModel.reqTime = String.valueOf(reqTime);
        this.logModel.respTime = String.valueOf(respTime);
        this.logModel.respCode = String.valueOf(response.code());

        Headers headers = response.headers();
        if (headers != null) {
            this.logModel.respSize = headers.get("Content-Length");
        } else {
            this.logModel.respSize = "";
        }

        try {
            TrackerConfig config = Trackers.getInstance().getTrackerConfig();
            String uid = config != null ? config.getUid() : "";
            String xid = this.uri.getQueryParameter("xid");
            logModel.exid = ExidGenerator.generate(uri.getPath(), uid, xid, String.valueOf(reqTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent("responseHeadersEnd");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onResponseHeaders(call, response);
            }
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        System.nanoTime();
        logEvent("responseBodyStart");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onResponseBodyStart(call);
            }
        }
    }

    /**
     * resCost runs from response headers start to body end, and req runs from request headers
     * start to body end. With request headers at 10 ms, response headers at 40 ms and body end at
     * 55 ms, resCost is "15.000" and req is "45.000".
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        this.responseBodyEndNanos = System.nanoTime();
        long resCostNanos = this.responseBodyEndNanos - this.responseHeadersStartNanos;
        this.logModel.resCost = formatCost(resCostNanos);
        long reqNanos = this.responseBodyEndNanos - this.requestHeadersStartNanos;
        this.logModel.req = formatCost(reqNanos);
        this.logModel.totalBytesReceived = String.valueOf(byteCount);
        logEvent("responseBodyEnd");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onResponseBodyBytes(call, byteCount);
            }
        }
    }

    /**
     * cost is measured from the earliest network phase seen. That is dnsStart when a fresh
     * connection also resolved DNS, connectStart when it connected without DNS, or
     * requestHeadersStart on a pooled connection; total is measured from callStart. Both use
     * String.valueOf(double), so they read like "50.0", not formatCost's three decimals. Example:
     * callStart 0, dnsStart 1 ms and callEnd 51 ms give cost "50.0" and total "51.0".
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        this.callEndNanos = System.nanoTime();

        if (this.connectStarted) {
            if (!TextUtils.isEmpty(this.logModel.dns)) {
                this.logModel.cost = String.valueOf((double) ((this.callEndNanos
                        - this.dnsStartNanos) / 1000000.0D));
            } else {
                this.logModel.cost = String.valueOf((double) ((this.callEndNanos
                        - this.connectStartNanos) / 1000000.0D));
            }
        } else {
            this.logModel.cost = String.valueOf((double) ((this.callEndNanos
                    - this.requestHeadersStartNanos) / 1000000.0D));
        }

        this.logModel.ucost = this.logModel.cost;
        this.logModel.total = String.valueOf((double) ((this.callEndNanos
                - this.callStartNanos) / 1000000.0D));

        // A sample is built only for codes below 400 or from 500 up, so 4xx responses never reach
        // the evaluator. A missing respCode or Content-Length makes a parse throw, which is
        // swallowed, and no sample is sent.
        try {
            int code = Integer.parseInt(this.logModel.respCode);
            if (code < 400 || 500 <= code) {
                // Content-Length divided by 1024, so 2048 bytes gives 2.0.
                double speed = (double) Long.parseLong(this.logModel.respSize) / 1024.0D;
                // Time from request headers start to response headers end, in milliseconds.
                double rtt = (double) (this.responseHeadersEndNanos - this.requestHeadersStartNanos) / 1000000.0D;
                // The time before request headers, minus the DNS and connect durations. With
                // callStart 0, DNS from 1 to 11 ms, connect from 11 to 41 ms and headers at 45 ms,
                // this is 45 − 10 − 30 = 5 ms. On a pooled connection both durations are 0, so cwt
                // is the whole wait.
                double cwt = (double) (this.requestHeadersStartNanos - this.callStartNanos
                        - (this.dnsEndNanos - this.dnsStartNanos) - (this.connectEndNanos
                        - this.connectStartNanos)) / 1000000.0D;
                RttSample rttSample = new RttSample(rtt, speed, cwt);
                rttSample.code = code;
                IkNetQualityEvaluator.getInstance().updateRttReport(rttSample);
            }
        } catch (Exception ignored) {
        }

        // Read after the update, so the scores copied into the model already include this call's
        // sample.
        NetQualityScore netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        this.logModel.netStatus = netQuality.netStatus();
        this.logModel.delayScore = String.valueOf(netQuality.delayScore);
        this.logModel.stabilityScore = String.valueOf(netQuality.stabilityScore);
        this.logModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        logEvent("callEnd");

        // The model is queued unless the path is exactly "/log/upload"; any other path, even one
        // with a trailing slash, is queued.
        if (!TextUtils.equals(this.logModel.reqPath, "/log/upload")) {
            NetworkQualityReporter.getInstance().addLog(this.logModel);
        }
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onCallEnd(call);
            }
        }
    }

    /**
     * The failure code is set from the exception before any timing. An exception matching no rule
     * leaves respCode as it was, for example an HTTP code from responseHeadersEnd or a code from
     * connectFailed.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        setRespCodeFromException(ioe);
        long now = System.nanoTime();
        this.callFailedNanos = now;
        if (connectStarted) {
            if (!TextUtils.isEmpty(logModel.dns)) {
                this.logModel.cost = String.valueOf((double) ((this.callFailedNanos
                        - this.dnsStartNanos) / 1000000.0D));
            } else {
                this.logModel.cost = String.valueOf((double) ((this.callFailedNanos
                        - this.connectStartNanos) / 1000000.0D));
            }
        } else {
            // Without a fresh connection, cost starts at the first non-zero of request headers
            // start, DNS start and call start. A lookup that fails before connecting is therefore
            // measured from dnsStart.
            long costBase = this.requestHeadersStartNanos != 0 ? this.requestHeadersStartNanos
                    : (this.dnsStartNanos != 0 ? this.dnsStartNanos : this.callStartNanos);
            this.logModel.cost = String.valueOf((double) ((now
                    - costBase) / 1000000.0D));
        }

        this.logModel.ucost = this.logModel.cost;
        this.logModel.total = String.valueOf((double) ((this.callFailedNanos
                - this.callStartNanos) / 1000000.0D));

        // Only timeouts (1003) and unknown hosts (1004) produce a sample, with rtt fixed at 10000
        // ms; other failure codes send none.
        try {
            int code = Integer.parseInt(this.logModel.respCode);
            if (code == 1003 || code == 1004) {
                // An empty or null respSize gives speed 0 instead of a parse exception.
                double speed = TextUtils.isEmpty(this.logModel.respSize) ? 0 : (double) Long.parseLong(this.logModel.respSize) / 1024.0D;
                double cwt = (double) (this.requestHeadersStartNanos - this.callStartNanos
                        - (this.dnsEndNanos - this.dnsStartNanos) - (this.connectEndNanos
                        - this.connectStartNanos)) / 1000000.0D;
                RttSample rttSample = new RttSample(10000.0D, speed, cwt);
                rttSample.code = code;
                IkNetQualityEvaluator.getInstance().updateRttReport(rttSample);
            }
        } catch (Exception ignored) {

        }

        NetQualityScore netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        this.logModel.netStatus = netQuality.netStatus();
        this.logModel.delayScore = String.valueOf(netQuality.delayScore);
        this.logModel.stabilityScore = String.valueOf(netQuality.stabilityScore);
        this.logModel.waitScore = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        logEvent("callFailed");

        if (!TextUtils.equals(this.logModel.reqPath, "/log/upload")) {
            NetworkQualityReporter.getInstance().addLog(this.logModel);
        }
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onCallFailed(call, ioe);
            }
        }
    }

    /**
     * task is kept if dnsStart already set it, so it measures from callStart to the first of
     * dnsStart, connectStart or requestHeadersStart. conReused "0" marks a fresh connection.
     * OkHttp fires this again for each route it tries, overwriting the start time, so connect
     * timings describe the last attempt.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        this.connectStartNanos = System.nanoTime();
        if (TextUtils.isEmpty(this.logModel.task)) {
            long taskNanos = this.connectStartNanos - this.callStartNanos;
            this.logModel.task = formatCost(taskNanos);
        }

        this.connectStarted = true;
        this.logModel.conReused = "0";
        logEvent("connectStart");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onConnectStart(call, inetSocketAddress, proxy);
            }
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        this.secureConnectStartNanos = System.nanoTime();
        logEvent("secureConnectStart");
    }

    /**
     * secureConnect is the TLS handshake duration, from secureConnectStart to this event.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        this.secureConnectEndNanos = System.nanoTime();
        long secureNanos = this.secureConnectEndNanos - this.secureConnectStartNanos;
        this.logModel.secureConnect = formatCost(secureNanos);
        logEvent("secureConnectEnd");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onSecureConnect(call, handshake);
            }
        }
    }

    /**
     * Records the failed attempt's duration in connect and maps the exception to respCode. If a
     * later attempt succeeds, its connectEnd overwrites connect.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        setRespCodeFromException(ioe);
        this.connectFailedNanos = System.nanoTime();
        long connectNanos = this.connectFailedNanos - this.connectStartNanos;
        this.logModel.connect = formatCost(connectNanos);
        logEvent("connectFailed");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onConnectFailed(call, inetSocketAddress, proxy, protocol, ioe);
            }
        }
    }

    /**
     * connectEndNanos is the base that requestHeadersStart uses for block.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        this.connectEndNanos = System.nanoTime();
        long connectNanos = this.connectEndNanos - this.connectStartNanos;
        this.logModel.connect = formatCost(connectNanos);
        logEvent("connectEnd");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onConnectEnd(call, inetSocketAddress, proxy, protocol);
            }
        }
    }

    /**
     * Unlike connectStart and requestHeadersStart, this overwrites task unconditionally, making it
     * the delay from callStart to DNS start.
     */
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        this.dnsStartNanos = System.nanoTime();
        long taskNanos = this.dnsStartNanos - this.callStartNanos;
        this.logModel.task = formatCost(taskNanos);
        logEvent("dnsStart");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onDnsStart(call, domainName);
            }
        }
    }

    /**
     * A non-empty dns string tells callEnd and callFailed to measure cost from dnsStart.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        this.dnsEndNanos = System.nanoTime();
        long dnsNanos = this.dnsEndNanos - this.dnsStartNanos;
        this.logModel.dns = formatCost(dnsNanos);
        logEvent("dnsEnd");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onDnsEnd(call, domainName, inetAddressList);
            }
        }
    }

    /**
     * Converts nanoseconds to milliseconds with three decimals; the fixed locale keeps '.' as the
     * separator on any device. Example: 1,234,567 ns gives "1.235", and a negative difference
     * gives a negative string.
     */
    public final String formatCost(long nanos) {
        try {
            return String.format(Locale.CHINA, "%.3f", (double) nanos / 1000000.0D);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Order matters here. ConnectException, PortUnreachableException, NoRouteToHostException and
     * BindException are all SocketException subclasses, so they are tested before the
     * SocketException branch, which would otherwise claim them as 1002. Other IOExceptions are
     * matched by case-sensitive message substrings. A null or unmatched exception leaves respCode
     * unchanged.
     */
    public final void setRespCodeFromException(IOException ioe) {
        if (ioe instanceof ConnectException) {
            this.logModel.respCode = String.valueOf(1010);
        } else if (ioe instanceof SocketTimeoutException) {
            this.logModel.respCode = String.valueOf(1003);
        } else if (ioe instanceof UnknownHostException) {
            this.logModel.respCode = String.valueOf(1004);
        } else if (ioe instanceof ProtocolException) {
            this.logModel.respCode = String.valueOf(1005);
        } else if (ioe instanceof PortUnreachableException) {
            this.logModel.respCode = String.valueOf(1006);
        } else if (ioe instanceof NoRouteToHostException) {
            this.logModel.respCode = String.valueOf(1007);
        } else if (ioe instanceof MalformedURLException) {
            this.logModel.respCode = String.valueOf(1008);
        } else if (ioe instanceof HttpRetryException) {
            this.logModel.respCode = String.valueOf(1009);
        } else if (ioe instanceof BindException) {
            this.logModel.respCode = String.valueOf(1011);
        } else if (ioe instanceof SocketException) {
            this.logModel.respCode = String.valueOf(1002);
        } else if (ioe != null) {
            String ioeMsg = ioe.getMessage();
            if (!TextUtils.isEmpty(ioeMsg) && ioeMsg.contains("Canceled")) {
                this.logModel.respCode = String.valueOf(1001);
            } else if (!TextUtils.isEmpty(ioeMsg) && ioeMsg.contains("Invalid Response")) {
                this.logModel.respCode = String.valueOf(1012);
            } else if (!TextUtils.isEmpty(ioeMsg) && ioeMsg.contains("Permission Denied Response")) {
                this.logModel.respCode = String.valueOf(1013);
            }
        }

    }

    /**
     * Fires for both new and pooled connections. The remote IP and dnsOptimize share one try
     * block, so if reading the socket address throws, neither is set. dnsOptimize is "-1" without
     * a predicate, "1" when the predicate accepts host and IP, and "0" otherwise, including when
     * either is empty.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        System.nanoTime();

        try {
            this.logModel.ip = ((InetSocketAddress) connection.socket()
                    .getRemoteSocketAddress()).getAddress().getHostAddress();
            this.logModel.dnsOptimize = dnsOptimizer == null ? "-1"
                    : (!TextUtils.isEmpty(this.logModel.reqHost)
                    && !TextUtils.isEmpty(this.logModel.ip)
                    && dnsOptimizer.test(this.logModel.reqHost, this.logModel.ip) ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String protocolName = connection.protocol().toString();
        this.logModel.netProtocolName = protocolName;
        Handshake handshake = connection.handshake();
        this.logModel.sysProxy = ProxyDetector.describeProxies();
        Route route = connection.route();
        Proxy proxy = route == null ? null : route.proxy();
        // A route without a proxy records "custom", a DIRECT proxy records "no", and any other
        // proxy records "yes".
        String reqProxy = proxy == null ? "custom" : (proxy.type() == Proxy.Type.DIRECT ? "no" : "yes");
        this.logModel.reqProxy = reqProxy;
        if (handshake != null) {
            String tlsVer = handshake.tlsVersion().javaName();
            this.logModel.tlsProtocolVersion = tlsVer;
            List peerCertificates = handshake.peerCertificates();
            // Only the first peer certificate is read, and only if it is X.509; issuer and subject
            // become "" when their principal is null.
            if (peerCertificates != null && !peerCertificates.isEmpty()) {
                Certificate cert = (Certificate) peerCertificates.get(0);
                if (cert instanceof X509Certificate) {
                    X509Certificate x509Cert = (X509Certificate) cert;
                    Principal issuerPrinc = x509Cert.getIssuerDN();
                    Principal subjectPrinc = x509Cert.getSubjectDN();
                    this.logModel.peerCertIssuer = issuerPrinc == null ? "" : issuerPrinc.getName();
                    this.logModel.peerCertSubject = subjectPrinc == null ? "" : subjectPrinc.getName();
                }
            }
        }

        logEvent("connectionAcquired");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onConnectionAcquired(call, connection);
            }
        }
    }

    /**
     * Only logs and forwards; no timestamp is kept for release.
     */
    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        System.nanoTime();
        logEvent("connectionReleased");
        if (listeners != null) {
            for (EventListener listener : listeners) {
                if (listener == null) {
                    break;
                }
                listener.onConnectionReleased(call, connection);
            }
        }
    }

    /**
     * Runs from the constructor, so fetchStart is the wall-clock time the listener was created,
     * before callStart.
     */
    public final void initRequestInfo() {
        this.logModel.fetchStart = String.valueOf(System.currentTimeMillis());
        this.logModel.reqHost = this.uri.getHost();
        this.logModel.reqPath = this.uri.getPath();
        this.logModel.reqScheme = this.uri.getScheme();
    }

    /**
     * Does nothing for events other than callEnd and callFailed, matched case-insensitively. For
     * those two, it prints the whole model to logcat when the tracker config exists and is
     * debuggable.
     */
    public final void logEvent(String event) {
        if (event.equalsIgnoreCase("callEnd") || event.equalsIgnoreCase("callFailed")) {
            TrackerConfig config = Trackers.getInstance().getTrackerConfig();
            if (config != null && config.isDebuggable()) {
                Log.i("NetworkQuality", "Network info: " + this.logModel.toString());
            }
        }

    }
}
