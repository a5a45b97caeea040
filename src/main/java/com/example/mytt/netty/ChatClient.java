/*
 * Wraps a Netty 3 TCP client: start begins an asynchronous connect and keeps its future, and each
 * sendMessage blocks on that future before writing to the resulting channel. Every inbound event
 * passes through the single ClientHandler in the pipeline to the MessageListener given to start.
 * The channel field is filled only by sendMessage, so isConnect sees a channel only after the
 * first send; closeChannel falls back to the channel of the connect attempt. start must run before
 * any send, since future is null until then.
 */
package com.example.mytt.netty;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.util.CharsetUtil;

public class ChatClient {
	
	private  Channel channel = null;
	private  ChannelFuture future = null;
	private  ClientBootstrap bootstrap = null;
	public  Boolean isConnect()
	{
		// A null channel means no send has happened yet, and that is reported as not connected.
		return channel == null ? false : channel.isConnected();
	}
	public  void sendMessage(String msg) {
		
		// Waits, ignoring interrupts, until the connect attempt finishes either way, then takes
		// the channel it produced.
		channel = future.awaitUninterruptibly().getChannel();
        channel.write(ChannelBuffers.copiedBuffer(msg, CharsetUtil.UTF_8));
	}
	
	public  void sendMessage(byte[] byteSend) {
		
		channel = future.awaitUninterruptibly().getChannel();
		// A dynamic buffer grows to fit any array length, so no size has to be computed
		// beforehand.
		ChannelBuffer sendBuff = ChannelBuffers.dynamicBuffer();
	    sendBuff.writeBytes(byteSend);
        channel.write(sendBuff);
	}
	
	public  void start(final String host, final int port, final MessageListener messageListener) throws Exception {
        bootstrap = new ClientBootstrap(
                new NioClientSocketChannelFactory(
                        Executors.newCachedThreadPool(),
                        Executors.newCachedThreadPool()));

        // Set up the event pipeline factory.
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = Channels.pipeline();
				// Each new channel gets its own ClientHandler, but all of them share the one
				// listener passed to start.
				pipeline.addLast("handler", new ClientHandler(messageListener));
				return pipeline;
			}
		});  

		
		// Start the connection attempt.		
		future = bootstrap.connect(new InetSocketAddress(host, port));
    }
    
    //断开连接
    public  void closeChannel(){
    	if (channel == null && future != null) {
    		channel = future.getChannel();
    	}
    	if (channel!=null) {
			channel.close().awaitUninterruptibly();
			// The thread pools made by start are shut down with the channel.
			bootstrap.releaseExternalResources();
		}
    }

	// 定义一个接收消息的回调接口
	public interface MessageListener {
		// 连接成功建立时回调
		public void channelConnected();

		// 收到对方发来消息时的回调
		public void onMessageReceived(MessageEvent e);
		
		void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e);
		
		void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e);
		
		void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e);
	}

   
}
