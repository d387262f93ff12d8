/*
 * Turns an InKeChannelFactory into ready ConnChannel instances, one per connection. newChannel
 * configures the factory with a frame decoder and settings from ChannelConfig2, then opens a
 * Channel2 to the given address and wraps it in a ConnChannel. It then attaches a byte-level
 * pipeline for crypto and compression, and an interceptor chain for packets. The ConnChannel must
 * exist before the pipeline and interceptors are built, because both hold references back into it.
 */
package app.net.channel2;

import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.ChannelConfig2;
import com.wellara.luban.comm.conn.core.crypto.CryptoProvider;
import app.base.codec.ConnParam;
import packet.InKeConnPacket;
import packet.LengthFieldFrameDecoder;
import app.net.channel.core.Channel2;
import app.net.channel.core.interceptor.InterceptorChain;
import app.net.channel.core.pipeline.ChannelPipeline2;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import g.t.m.a.c.d.b0.k.decrypt.DecryptCodec;
import g.t.m.a.c.d.b0.k.decrypt.DecryptHandler;
import g.t.m.a.c.d.b0.k.decrypt.UnzipHandler;
import g.t.m.a.c.d.b0.k.encrypt.EncryptCodec;
import g.t.m.a.c.d.b0.k.encrypt.EncryptHandler;
import app.net.message.MessageFactory;
import app.net.comm.conn.sdk.impl.client.message.interceptor.inbound.InboundInterceptor;
import app.net.comm.conn.sdk.impl.client.message.interceptor.outbound.OutboundInterceptor;
import app.net.comm.conn.sdk.impl.client.message.interceptor.uid.UidInterceptor;

import java.util.function.Supplier;

public class ChannelBuilder {
  /**
   * Shared by every channel this builder makes, and passed through configure again on each
   * newChannel call.
   */
  public final InKeChannelFactory<InKeConnPacket> factory;

  public ChannelBuilder(InKeChannelFactory<InKeConnPacket> factory) {
    this.factory = factory;
  }

  public ConnChannel newChannel(ChannelConfig2 config, ConnSocketAddress address,
                                ConnParam connParam, UInt16 version, MessageFactory.IdGenerator idGenerator) {

    // configure runs on every call with a new LengthFieldFrameDecoder, and the channel is created
    // from whatever factory it returns.
    InKeChannelFactory<InKeConnPacket> configured = configure(factory, config);
    Channel2<InKeConnPacket> channel2 = configured.createChannel(address);
    ConnChannel channel = new ConnChannel(channel2, version, connParam,
                                          config.connectionConfig, idGenerator);
    // A method reference is passed, so the crypto handlers ask the channel for its crypto provider each
    // time they run rather than holding a value fixed now.
    channel.setDecoder(buildPipeline(channel::getCryptoProvider));
    // Built after setDecoder; the inbound interceptor and the uid interceptor both capture this
    // channel.
    InterceptorChain<InKeConnPacket> handlers = buildHandlers(channel);
    channel.setInterceptors(handlers);
    return channel;
  }

  public final InKeChannelFactory<InKeConnPacket> configure(
      InKeChannelFactory<InKeConnPacket> factory, ChannelConfig2 config) {
    return factory.setupFrameProtocol(new LengthFieldFrameDecoder())
                  .setupConnectTimeout(config.readTimeoutMs)
                  .setupReadTimeout(config.connectTimeoutMs)
                  .setupWriteTimeout(config.heartbeatMs);
  }

  /**
   * Stages are registered in this order: DecryptCodec, DecryptHandler and UnzipHandler inbound,
   * then EncryptHandler and EncryptCodec outbound. Both crypto handlers share one supplier, so
   * they see the same provider at any moment.
   */
  public final ChannelPipeline2<byte[], InKeConnPacket> buildPipeline(
      Supplier<CryptoProvider> cryptoProvider) {
    ChannelPipeline2<byte[], InKeConnPacket> pipeline = new ChannelPipeline2<>();
    pipeline.addInbound(new DecryptCodec());
    pipeline.addInbound(new DecryptHandler(cryptoProvider));
    pipeline.addInbound(new UnzipHandler());
    pipeline.addOutbound(new EncryptHandler(cryptoProvider));
    pipeline.addOutbound(new EncryptCodec());
    return pipeline;
  }

  /**
   * A new chain is made per channel, and OutboundInterceptor is added before UidInterceptor.
   */
  public final InterceptorChain<InKeConnPacket> buildHandlers(ConnChannel channel) {
    InterceptorChain<InKeConnPacket> handler = new InterceptorChain();
    handler.addInbound(new InboundInterceptor(channel));
    handler.addOutbound(new OutboundInterceptor());
    // The uid is read through channel::getUserId at send time, so outbound packets pick up a uid that
    // was set after the channel was built.
    handler.addOutbound(new UidInterceptor(channel::getUserId));
    return handler;
  }
}
