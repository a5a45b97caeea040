/*
 * Adapts Netty upstream channel events to a ChatClient.MessageListener. Connect, disconnect, write
 * completion, received messages and exceptions are each forwarded to the listener handed to the
 * constructor. That listener must not be null, since every callback dereferences it.
 */
package com.example.mytt.netty;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.WriteCompletionEvent;

public class ClientHandler extends SimpleChannelUpstreamHandler {

    private static final Logger logger = Logger.getLogger(ClientHandler.class.getName());
    private final AtomicLong transferredBytes = new AtomicLong();
    private ChatClient.MessageListener messageListener = null;

    public ClientHandler(ChatClient.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public long getTransferredBytes() {
        return transferredBytes.get();
    }
	
	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		messageListener.channelDisconnected(ctx, e);
	}
	
	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
		messageListener.writeComplete(ctx, e);
	}

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {

    	// The listener's connect callback takes no arguments, so the context and event are not
    	// passed on here.
    	messageListener.channelConnected();
        e.getChannel().getRemoteAddress();

    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
    	// The whole MessageEvent is passed on and the listener must decode the message itself,
    	// because the pipeline holds no decoder.
    	messageListener.onMessageReceived(e);
    	
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        // Close the connection when an exception is raised.
        logger.log(Level.WARNING, "Unexpected exception from downstream.", e.getCause());
        // The close is requested before the listener is told, so the listener is notified only
        // after the channel has begun closing.
        e.getChannel().close();

        messageListener.exceptionCaught(ctx, e);
    }

}
