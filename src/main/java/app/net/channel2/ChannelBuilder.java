package app.net.channel2;

import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import app.net.channel.ChannelConfig2;
import app.net.comm.conn.sdk.base.crypto.CryptoProvider;
import app.net.comm.conn.sdk.base.model.ConnCallback2;
import app.net.comm.conn.sdk.base.protocol.packet.ConnPacket;
import packet.LengthFieldFrameDecoder;
import app.net.channel.core.Channel2;
import app.net.channel.core.interceptor.InterceptorChain;
import app.net.channel.core.pipeline.ChannelPipeline2;
import app.net.comm.conn.sdk.impl.client.ConnChannel;
import g.t.m.a.c.d.b0.k.decrypt.DecryptCodec;
import g.t.m.a.c.d.b0.k.decrypt.DecryptHandler;
import g.t.m.a.c.d.b0.k.decrypt.UnzipHandler;
import g.t.m.a.c.d.b0.k.encrypt.EncryptCodec;
import g.t.m.a.c.d.b0.k.encrypt.EncryptHandler;
import app.net.message.MessageFactory;
import app.net.comm.conn.sdk.impl.client.message.interceptor.inbound.InboundInterceptor;
import app.net.comm.conn.sdk.impl.client.message.interceptor.outbound.OutboundInterceptor;
import app.net.comm.conn.sdk.impl.client.message.interceptor.uid.UidInterceptor;

import support.function.core.MessageSink;

/**
 * Wraps one transport factory and assembles a ConnChannel with its codec pipeline and
 * interceptors.
 */
public class ChannelBuilder {
  public final InKeChannelFactory<ConnPacket> factory;

  public ChannelBuilder(InKeChannelFactory<ConnPacket> factory) {
    this.factory = factory;
  }

  public ConnChannel newChannel(ChannelConfig2 config, ConnSocketAddress address,
                                ConnCallback2 callback, UInt16 version, MessageFactory.IdGenerator idGenerator) {

    InKeChannelFactory<ConnPacket> configured = configure(factory, config);
    Channel2<ConnPacket> channel2 = configured.createChannel(address);
    ConnChannel channel = new ConnChannel(channel2, version, callback,
                                          config.connectionConfig, idGenerator);
    // A method reference is passed, so the crypto handlers ask the channel for its callback each
    // time they run rather than holding a value fixed now.
    channel.setDecoder(buildPipeline(channel::getCallback));
    InterceptorChain<ConnPacket> handlers = buildHandlers(channel);
    channel.addReceiver(handlers);
    return channel;
  }

  public final InKeChannelFactory<ConnPacket> configure(
      InKeChannelFactory<ConnPacket> factory, ChannelConfig2 config) {
    // The setup calls return the factory, so the shared factory is reconfigured each time a
    // channel is built.
    return factory.setupFrameProtocol(new LengthFieldFrameDecoder())
                  .setupConnectTimeout(config.readTimeoutMs)
                  .setupReadTimeout(config.connectTimeoutMs)
                  .setupWriteTimeout(config.heartbeatMs);
  }

  public final ChannelPipeline2<byte[], ConnPacket> buildPipeline(
      MessageSink<CryptoProvider> callbackSink) {
    // Inbound steps are added as codec, decrypt, unzip, and outbound steps as encrypt, codec.
    // Reordering them changes which form of the bytes each step receives.
    ChannelPipeline2<byte[], ConnPacket> pipeline = new ChannelPipeline2<>();
    pipeline.addInbound(new DecryptCodec());
    pipeline.addInbound(new DecryptHandler(callbackSink));
    pipeline.addInbound(new UnzipHandler());
    pipeline.addOutbound(new EncryptHandler(callbackSink));
    pipeline.addOutbound(new EncryptCodec());
    return pipeline;
  }

  public final InterceptorChain<ConnPacket> buildHandlers(ConnChannel channel) {
    InterceptorChain<ConnPacket> handler = new InterceptorChain();
    handler.addInbound(new InboundInterceptor(channel));
    handler.addOutbound(new OutboundInterceptor());
    // The uid is read through channel::getUid at send time, so outbound packets pick up a uid that
    // was set after the channel was built.
    handler.addOutbound(new UidInterceptor(channel::getUid));
    return handler;
  }
}
