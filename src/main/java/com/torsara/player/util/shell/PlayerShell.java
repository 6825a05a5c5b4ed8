/*
 * Registers the player's shell commands with the base command interface: one Test command and
 * eight reports. Each report is an anonymous Report subclass that closes over one injected
 * service, so every call reads that service's state at that moment. A Report holds its command
 * word and help text. Its execute turns whatever Collection report returns into a new ArrayList.
 */
package com.torsara.player.util.shell;

import com.torsara.player.advertisement.AdProvider;
import com.torsara.player.messaging.sender.MessageSender;
import com.torsara.player.model.event.shell.RequestSocialItemsEvent;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.shell.command.ColumnResponse;
import com.torsara.player.util.shell.command.ShellCommandInterface;
import com.torsara.player.util.shell.command.ShellExecution;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.sdk.model.advertisement.Advertisement;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * The player's diagnostic shell commands: "set" and one command for each report that the
 * player's services give.
 */
public class PlayerShell extends ShellCommandInterface {

    @Inject
    public PlayerShell(final TimerExecutor timerExecutor, final MessageSender messageSender,
            final SocialService socialService, final SocialCache socialCache,
            final AdProvider adProvider, final Bus bus) {
        addCommand(new Test());
        addCommand(new Report("timers", "Repeating timers and their health.") {
            Collection<String> report(List<Comparable<?>> args) {
                return timerExecutor.getReport();
            }
        });
        addCommand(new Report("temptimers", "One-time tasks and whether they expired.") {
            Collection<String> report(List<Comparable<?>> args) {
                return timerExecutor.getTempTimerReport();
            }
        });
        addCommand(new Report("messages", "Counts of sent, failed and pending messages.") {
            Collection<String> report(List<Comparable<?>> args) {
                return messageSender.getReport();
            }
        });
        addCommand(new Report("pending", "Messages waiting to be sent.") {
            Collection<String> report(List<Comparable<?>> args) {
                return messageSender.getPendingReport();
            }
        });
        addCommand(new Report("feeds", "Connected social feed ids.") {
            Collection<String> report(List<Comparable<?>> args) {
                return socialService.getFeedsList();
            }
        });
        addCommand(new Report("socialitems", "Cached social items: socialitems all|favorite|feed <feedId>.") {
            Collection<String> report(List<Comparable<?>> args) {
                // Index 0 holds the command word, so arguments start at index 1. For example,
                // "socialitems feed 42" gives listType "feed" and feedId "42". The id arrives as
                // an Integer from the shell parser, hence toString. Missing arguments fall back to
                // "all" and null.
                String listType = args.size() > 1 ? args.get(1).toString() : "all";
                String feedId = args.size() > 2 ? args.get(2).toString() : null;
                return socialCache.getSocialItems(listType, feedId, null, null);
            }
        });
        addCommand(new Report("ads", "Advertisements held for apps.") {
            Collection<String> report(List<Comparable<?>> args) {
                // Builds a table with the header first, then one row per ad in the order getAds
                // returns them.
                ColumnResponse response = new ColumnResponse();
                response.setHeader("Id", "Type", "Showings", "Impressions", "Last Played");
                for (Advertisement ad : adProvider.getAds())
                    response.addRow(ad.getId(), ad.getAdvertisementType(), ad.getShowings(),
                            ad.getImpressions(), String.valueOf(ad.getLastPlayedTime()));
                return response.getResponse();
            }
        });
        addCommand(new Report("requestsocial", "Requests the social items of every connected feed.") {
            Collection<String> report(List<Comparable<?>> args) {
                // Posting on the bus only fires the request and does not wait for the items, so
                // the answer is a fixed acknowledgement line.
                bus.post(new RequestSocialItemsEvent());
                List<String> response = new ArrayList<String>(1);
                response.add("Social items requested.");
                return response;
            }
        });
    }

    /**
     * Base of every command registered here except Test. A subclass supplies only report; the
     * command word and help text come from the constructor.
     */
    private abstract static class Report extends ShellExecution {
        private final String _command;
        private final String _description;

        Report(String command, String description) {
            _command = command;
            _description = description;
        }

        /**
         * May return any Collection, including an unmodifiable one, because execute copies it.
         */
        abstract Collection<String> report(List<Comparable<?>> args);

        @Override
        public String getCommand() {
            return _command;
        }

        @Override
        public String getDescription() {
            return _description;
        }

        @Override
        public List<String> execute(List<Comparable<?>> args) {
            // The copy turns the Collection into the List that execute must return. A null from
            // report makes the ArrayList constructor throw NullPointerException.
            return new ArrayList<String>(report(args));
        }
    }
}
