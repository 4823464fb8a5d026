/*
 * Shared script of the identity pages of both starts. Each page names, on its body, the REST
 * root it calls (data-api, relative to the page), the kind it shows (data-kind) and its view
 * (data-view: index, list, create or update); the script builds the page from that. Each call
 * sends back the CSRF token that the cookie CSRF-TOKEN holds.
 */
document.addEventListener('DOMContentLoaded', function () {
    var KINDS = {
        action: { label: 'name', fields: ['name'] },
        application: { label: 'name', fields: ['name'] },
        permission: { label: 'code', fields: ['code', 'description'], one: ['application', 'action'] },
        role: { label: 'name', fields: ['name'], many: { permissions: 'permission' } },
        group: { label: 'name', fields: ['name'], many: { permissions: 'permission', groups: 'group', roles: 'role' } },
        user: { label: 'login', fields: ['login', 'password'], many: { permissions: 'permission', groups: 'group', roles: 'role' } }
    };
    var body = document.body, api = body.dataset.api, kind = body.dataset.kind, view = body.dataset.view;
    var status = add(body, 'p');
    status.id = 'status';

    function add(parent, tag, text) {
        var element = parent.appendChild(document.createElement(tag));
        if (text !== undefined) { element.textContent = text; }
        return element;
    }
    function call(method, path, data, form) {
        var options = { method: method, credentials: 'same-origin', headers: {} };
        var token = document.cookie.match(/(?:^|; )CSRF-TOKEN=([^;]*)/);
        if (token) { options.headers['X-CSRF-TOKEN'] = token[1]; }
        if (form) {
            options.headers['Content-Type'] = 'application/x-www-form-urlencoded';
            options.body = form;
        } else if (data) {
            options.headers['Content-Type'] = 'application/json';
            options.body = JSON.stringify(data);
        }
        return fetch(path, options).then(function (response) {
            if (!response.ok) { throw new Error(method + ' ' + path + ': ' + response.status); }
            return (response.headers.get('Content-Type') || '').indexOf('json') >= 0 ? response.json() : null;
        });
    }
    function fail(error) { status.textContent = error.message; }
    function button(parent, text, onclick) { add(parent, 'button', text).onclick = onclick; }
    function input(form, name, type) {
        var label = add(add(form, 'p'), 'label', name + ' ');
        var field = add(label, type === 'select' ? 'select' : 'input');
        field.name = name;
        if (type === 'password') { field.type = 'password'; }
        return field;
    }
    function choices(field, other, chosen) {
        return call('GET', api + '/' + other).then(function (items) {
            items.forEach(function (item) {
                var option = add(field, 'option', item[KINDS[other].label]);
                option.value = item.id;
                option.selected = chosen.indexOf(item.id) >= 0;
            });
        });
    }

    if (view === 'index') {
        var login = add(body, 'form');
        var username = input(login, 'username'), password = input(login, 'password', 'password');
        button(login, 'Log in', function (event) {
            event.preventDefault();
            call('POST', 'j_spring_security_check', null,
                'username=' + encodeURIComponent(username.value) + '&password=' + encodeURIComponent(password.value))
                .then(function () { status.textContent = 'Logged in as ' + username.value; }, fail);
        });
        button(body, 'Log out', function () {
            call('GET', 'j_spring_security_logout').then(function () { status.textContent = 'Logged out'; }, fail);
        });
        var links = add(body, 'ul');
        Object.keys(KINDS).forEach(function (name) {
            add(add(links, 'li'), 'a', name).href = 'views/' + name + '/list.html';
        });
        return;
    }

    var spec = KINDS[kind];
    add(body, 'h1', kind + ' ' + view);
    add(body, 'a', 'list').href = 'list.html';
    if (view === 'list') {
        add(body, 'span', ' ');
        add(body, 'a', 'create').href = 'create.html';
        var table = add(body, 'table');
        call('GET', api + '/' + kind).then(function (items) {
            items.forEach(function (item) {
                var row = add(table, 'tr');
                add(row, 'td', item[spec.label]);
                add(add(row, 'td'), 'a', 'update').href = 'update.html?id=' + item.id;
                button(add(row, 'td'), 'delete', function () {
                    call('DELETE', api + '/' + kind + '/' + item.id).then(function () { location.reload(); }, fail);
                });
            });
        }, fail);
        button(body, 'delete all', function () {
            call('DELETE', api + '/' + kind).then(function () { location.reload(); }, fail);
        });
        return;
    }

    var id = new URLSearchParams(location.search).get('id');
    var form = add(body, 'form'), fields = {};
    var load = view === 'update' ? call('GET', api + '/' + kind + '/' + id) : Promise.resolve({});
    load.then(function (item) {
        spec.fields.forEach(function (name) {
            fields[name] = input(form, name, name === 'password' ? 'password' : 'text');
            fields[name].value = name === 'password' ? '' : item[name] || '';
        });
        (spec.one || []).forEach(function (name) {
            fields[name] = input(form, name, 'select');
            choices(fields[name], name, item[name] ? [item[name].id] : []);
        });
        Object.keys(spec.many || {}).forEach(function (name) {
            fields[name] = input(form, name, 'select');
            fields[name].multiple = true;
            choices(fields[name], spec.many[name], (item[name] || []).map(function (other) { return other.id; }));
        });
        button(form, 'save', function (event) {
            event.preventDefault();
            var data = view === 'update' ? { id: id } : {};
            spec.fields.forEach(function (name) { data[name] = fields[name].value; });
            (spec.one || []).forEach(function (name) { data[name] = fields[name].value ? { id: fields[name].value } : null; });
            Object.keys(spec.many || {}).forEach(function (name) {
                data[name] = Array.prototype.filter.call(fields[name].options, function (option) { return option.selected; })
                    .map(function (option) { return { id: option.value }; });
            });
            call(view === 'update' ? 'PUT' : 'POST', api + '/' + kind + (view === 'update' ? '/' + id : ''), data)
                .then(function () { location.href = 'list.html'; }, fail);
        });
    }, fail);
});
